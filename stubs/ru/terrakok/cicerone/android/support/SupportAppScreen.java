// Stands in for Cicerone 5 (ru.terrakok.cicerone.android.support.SupportAppScreen): a screen shown as a fragment.
package ru.terrakok.cicerone.android.support;

import androidx.fragment.app.Fragment;

import ru.terrakok.cicerone.Screen;

public abstract class SupportAppScreen extends Screen {
    public Fragment getFragment() {
        return null;
    }

    /** The fragment's class and arguments, for a screen that is created by class instead of by getFragment. */
    public FragmentParams getFragmentParams() {
        return null;
    }
}

// Stands in for Cicerone 5 (ru.terrakok.cicerone.android.support.FragmentParams): a fragment class with its arguments.
package ru.terrakok.cicerone.android.support;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class FragmentParams {
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle arguments;

    public FragmentParams(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return arguments;
    }
}

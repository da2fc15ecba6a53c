package me.obvalor.di2;

import me.obvalor.R;

/**
 * Color ids of the card screens, assigned when the class is initialized.
 */
public final class ColorIds {
    public static final int colorPrimary;
    public static final int colorPrimaryLight;

    static {
        colorPrimary = R.color.colorPrimary;
        colorPrimaryLight = R.color.colorPrimaryLight;
    }
}

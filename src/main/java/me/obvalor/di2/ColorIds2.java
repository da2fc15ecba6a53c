/*
 * Two int ids, colorPrimary and colorAccent, set from literals at initialization.
 */
package me.obvalor.di2;

public final class ColorIds2 {
    public static final int colorPrimary;
    public static final int colorAccent;

    static {
        colorPrimary = 2131623937;
        colorAccent = 2131623940;
    }
}

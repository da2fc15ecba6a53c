/*
 * Two int ids, styleTitle and styleBody, set from literals at initialization.
 */
package me.obvalor.di;

public final class StyleIds {
    public static final int styleTitle;
    public static final int styleBody;

    static {
        styleTitle = 2131886144;
        styleBody = 2131886560;
    }
}

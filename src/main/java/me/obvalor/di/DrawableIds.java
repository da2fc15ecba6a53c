/*
 * Holds one int id, imageIcon, set from a literal at class initialization.
 */
package me.obvalor.di;

public final class DrawableIds {
    public static final int imageIcon;

    static {
        imageIcon = 2131165558;
    }
}

/*
 * One int id from a literal, equal to DrawableIds.imageIcon's value.
 */
package me.obvalor.di2;

public final class LayoutIds {
    public static final int layoutMain;

    static {
        layoutMain = 2131165558;
    }
}

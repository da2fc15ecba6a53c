/*
 * One int id, themeMain, set from a literal at class initialization.
 */
package me.obvalor.di2;

public final class ThemeIds {
    public static final int themeMain;

    static {
        themeMain = 2131951854;
    }
}

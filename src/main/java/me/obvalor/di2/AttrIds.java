package me.obvalor.di2;

/**
 * The values are set at class initialization, so callers read them at run time rather than
 * inlining them.
 */
public final class AttrIds {
    public static final int attrFirst;
    public static final int attrSecond;

    static {
        attrFirst = 2130772006;
        attrSecond = 2130772007;
    }
}

/*
 * Four int ids: attrFirst and attrSecond are literals exactly one apart, while first_anim and
 * second_anim copy R.anim values at initialization.
 */
package me.obvalor.di2;

import me.obvalor.R;

public final class AttrIds {
    public static final int attrFirst;
    public static final int attrSecond;
    public static final int first_anim;
    public static final int second_anim;

    static {
        attrFirst = 2130772006;
        attrSecond = 2130772007;
        first_anim = R.anim.first_anim;
        second_anim = R.anim.second_anim;
    }
}

package me.obvalor.data;

/**
 * Android resource ids of this module.
 */
public final class MainDimenIds {

    /**
     * Compile-time constant; any class reading it keeps a copy until recompiled.
     */
    public final static int mainLayoutId = 2131623939;
}

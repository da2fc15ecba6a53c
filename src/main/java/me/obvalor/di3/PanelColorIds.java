package me.obvalor.di3;

/**
 * Android resource ids of this module.
 */
public final class PanelColorIds {
    /**
     * Each id is distinct, and none is shared with OuterColorIds despite the parallel naming.
     */
    public static final int panelFirstId = 2131231197;
    public static final int panelSecondId = 2131231864;
    public static final int panelThirdId = 2131231995;
}

package me.obvalor.di3;

/**
 * Android resource ids of this module.
 */
public final class PanelIds {

    /**
     * Equal to OuterIds.outerId; keep the two in step whenever the ids change.
     */
    public static final int panelId = 2131099683;
}

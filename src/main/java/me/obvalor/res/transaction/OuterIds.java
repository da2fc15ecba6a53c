package me.obvalor.res.transaction;

/**
 * Android resource ids of this module.
 */
public final class OuterIds {
    /**
     * This has the same value as PanelIds.panelId, so both name one resource and must change
     * together.
     */
    public final static int outerId = 2131099683;
}

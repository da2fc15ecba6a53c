package me.obvalor.data;

/**
 * Android resource ids of this module.
 */
public final class MainPairIds {

    /**
     * The two ids are consecutive, but neither is derived from the other, so update each
     * separately.
     */
    public final static int mainPrimaryId = 2131886324;
    public final static int mainSecondaryId = 2131886325;
}

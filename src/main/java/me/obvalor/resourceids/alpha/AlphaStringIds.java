package me.obvalor.resourceids.alpha;

/**
 * Android resource ids of this module.
 */
public final class AlphaStringIds {

    /**
     * The value must match the packaged resource table; otherwise a lookup fails or finds another
     * resource.
     */
    public final static int alphaStringId = 2131952110;
}

package me.obvalor.resourceids.alpha;

/**
 * Android resource ids of this module.
 */
public final class AlphaIconIds {

    /**
     * These are compile-time constants, so callers inline them and must be recompiled after any
     * change.
     */
    public final static int primaryIconId = 2131231136;
    public final static int secondaryIconId = 2131231953;
}

package me.obvalor.notifications.di;

/**
 * Android resource ids of this module.
 */
public final class MidStringIds {
    /**
     * Resolved at runtime through Resources; a stale value resolves wrongly or throws.
     */
    public final static int midTitleId = 2131623941;

}

package me.obvalor.notifications.di;

/**
 * Android resource ids of this module.
 */
public final class MidIds {
    /**
     * The three ids are distinct, so each names its own resource entry.
     */
    public final static int midFirstId = 2131099777;
    public final static int midSecondId = 2131099796;
    public final static int midThirdId = 2131099881;
}

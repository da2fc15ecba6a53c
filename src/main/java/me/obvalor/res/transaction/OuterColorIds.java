package me.obvalor.res.transaction;

/**
 * Android resource ids of this module.
 */
public final class OuterColorIds {
    /**
     * Distinct ids; callers inline them as constants, so rebuild callers after any edit.
     */
    public final static int outerFirstId = 2131231570;
    public final static int outerSecondId = 2131231912;
    public final static int outerThirdId = 2131231935;
}

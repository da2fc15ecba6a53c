package me.obvalor.data;

/**
 * Android resource ids of this module.
 */
public final class MainIds {

    /**
     * As static final int literals, these can serve directly as switch case labels.
     */
    public final static int mainFirstId = 2131099789;
    public final static int mainSecondId = 2131099936;
    public final static int mainThirdId = 2131099967;
}

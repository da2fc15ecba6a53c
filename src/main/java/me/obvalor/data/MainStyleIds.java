package me.obvalor.data;

/**
 * Android resource ids of this module.
 */
public final class MainStyleIds {
    /**
     * This has the same value as PinCodeStringIds.pinCodeMessageId, so both name one resource and
     * must change together.
     */
    public final static int mainStyleId = 2131951854;
}

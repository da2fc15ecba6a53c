package me.obvalor.pincode;

/**
 * Android resource ids of this module.
 */
public final class PinCodeStringIds {

    public static final int pinCodeTitleId = 2131951624;
    /**
     * This has the same value as MainStyleIds.mainStyleId, so both refer to one resource entry.
     */
    public static final int pinCodeMessageId = 2131951854;
}

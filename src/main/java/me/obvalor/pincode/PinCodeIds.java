package me.obvalor.pincode;

/**
 * Android resource ids of this module.
 */
public final class PinCodeIds {

    /**
     * Compile-time constants; code reading them holds a copy until recompiled.
     */
    public static final int pinCodeFirstId = 2131558480;
    public static final int pinCodeSecondId = 2131558509;
    public static final int pinCodeId = R.layout.fragment_pin_code;
}

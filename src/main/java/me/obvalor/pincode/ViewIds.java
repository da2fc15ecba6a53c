/*
 * This module's view resource ids are copied into public static final fields, so code can refer to
 * them through ViewIds instead of R.id.
 */
package me.obvalor.pincode;

/**
 * Android resource ids of this module.
 */
public final class ViewIds {

    /**
     * digit0 to digit9 are ten separate resources. Their values need not be consecutive, so a
     * digit's id cannot be worked out by adding to digit0.
     */
    public static final int digit0 = R.id.digit0;
    public static final int digit1 = R.id.digit1;
    public static final int digit2 = R.id.digit2;
    public static final int digit3 = R.id.digit3;
    public static final int digit4 = R.id.digit4;
    public static final int digit5 = R.id.digit5;
    public static final int digit6 = R.id.digit6;
    public static final int digit7 = R.id.digit7;
    public static final int digit8 = R.id.digit8;
    public static final int digit9 = R.id.digit9;
    public static final int biometric = R.id.biometric;
    public static final int backspace = R.id.backspace;
    public static final int forgotPinCode = R.id.forgotPinCode;
    public static final int pinCodeTitle = R.id.pinCodeTitle;
    public static final int pinCodeHint = R.id.pinCodeHint;
    public static final int tvPinCode1 = R.id.tvPinCode1;
    public static final int tvPinCode2 = R.id.tvPinCode2;
    public static final int tvPinCode3 = R.id.tvPinCode3;
    public static final int tvPinCode4 = R.id.tvPinCode4;
}

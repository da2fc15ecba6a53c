/*
 * Holds view ids of the login and phone input screens, each copied from the R.id entry of the same
 * name. The fields are set in the static block rather than in their declarations. By Java's rules,
 * that makes them not compile-time constants, so every read goes through this class.
 */
package me.obvalor.di;

import me.obvalor.R;

public final class ViewIds {
    public static final int emailLoginInput;
    public static final int phoneInputHolder;
    public static final int ccp;
    public static final int cardPhoneNumber;
    public static final int editTextPhone;
    public static final int usernameLoginInput;
    public static final int myPhoneInput;
    public static final int countryPicker;
    public static final int editTextCountryCode;
    public static final int editTextCarrierNumber;

    static {
        emailLoginInput = R.id.emailLoginInput;
        phoneInputHolder = R.id.phoneInputHolder;
        ccp = R.id.ccp;
        cardPhoneNumber = R.id.cardPhoneNumber;
        editTextPhone = R.id.editTextPhone;
        usernameLoginInput = R.id.usernameLoginInput;
        myPhoneInput = R.id.myPhoneInput;
        countryPicker = R.id.countryPicker;
        editTextCountryCode = R.id.editTextCountryCode;
        editTextCarrierNumber = R.id.editTextCarrierNumber;
    }
}

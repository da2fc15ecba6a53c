/*
 * Holds layout ids of the login and phone-number screens. They are copied from R.layout once, in a
 * static block, when the class is first initialized.
 */
package me.obvalor.di;

import me.obvalor.R;

public final class LayoutIds {
    public static final int fragmentEmailLogin;
    public static final int fragmentPhoneLogin;
    public static final int fragmentUsernameLogin;
    public static final int phoneNumberFragment;

    static {
        fragmentEmailLogin = R.layout.fragment_email_login;
        fragmentPhoneLogin = R.layout.fragment_phone_login;
        fragmentUsernameLogin = R.layout.fragment_username_login;
        phoneNumberFragment = R.layout.fragment_phone_number;
    }
}

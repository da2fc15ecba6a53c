package me.obvalor.di2;

import me.obvalor.R;

/**
 * String ids of the card screens, assigned when the class is initialized.
 */
public final class StringIds {
    public static final int accept_payment_title;
    public static final int crypto_currency;
    public static final int email_receipt;
    public static final int selected_crypto_title;

    static {
        accept_payment_title = R.string.accept_payment_title;
        crypto_currency = R.string.crypto_currency;
        email_receipt = R.string.email_receipt;
        selected_crypto_title = R.string.selected_crypto_title;
    }
}

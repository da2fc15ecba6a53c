package me.obvalor.balance;

/**
 * Layout ids of the balance lists, assigned when the class is initialized.
 */
public final class LayoutIds {
    public static final int fragment_all_crypto_currency;
    public static final int item_pending_deposit;

    static {
        fragment_all_crypto_currency = R.layout.fragment_all_crypto_currency;
        item_pending_deposit = R.layout.item_pending_deposit;
    }
}

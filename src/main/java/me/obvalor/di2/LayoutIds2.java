/*
 * Holds the layouts that the scanner, card and payment-request screens inflate. Each field is a
 * blank final set once in the static block, so the first read of any field runs the block and sets
 * all ten. The camelCase fields rename snake_case layouts; the others keep their names.
 */
package me.obvalor.di2;

import me.obvalor.R;

/**
 * Layout ids of the card screens, assigned when the class is initialized.
 */
public final class LayoutIds2 {
    public static final int activityScanner;
    public static final int fragmentObvaLorFlow;
    public static final int fragmentRequestingPayment;
    public static final int fragment_load_balance_and_accept_payment;
    public static final int fragment_requesting_all_crypto;
    public static final int fragment_selected_crypto;
    public static final int pending_gift_card;
    public static final int scannerOverlay;
    public static final int fragment_request_payment_history;
    public static final int item_request_payment_history;

    static {
        activityScanner = R.layout.activity_scanner;
        // fragmentObvaLorFlow holds fragment_obva_lor_flow.
        fragmentObvaLorFlow = R.layout.fragment_obva_lor_flow;
        fragmentRequestingPayment = R.layout.fragment_requesting_payment;
        fragment_load_balance_and_accept_payment = R.layout.fragment_load_balance_and_accept_payment;
        fragment_requesting_all_crypto = R.layout.fragment_requesting_all_crypto;
        fragment_selected_crypto = R.layout.fragment_selected_crypto;
        pending_gift_card = R.layout.pending_gift_card;
        // scannerOverlay holds scanner_overlay.
        scannerOverlay = R.layout.scanner_overlay;
        fragment_request_payment_history = R.layout.fragment_request_payment_history;
        item_request_payment_history = R.layout.item_request_payment_history;
    }
}

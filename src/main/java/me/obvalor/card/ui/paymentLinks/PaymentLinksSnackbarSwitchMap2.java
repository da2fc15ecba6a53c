/*
 * Holds one table indexed by SnackbarState.ordinal(). SUCCESS maps to 1, ERROR to 2 and unlisted
 * constants to 0, built once when the class loads.
 */
package me.obvalor.card.ui.paymentLinks;

import me.obvalor.core.SnackbarState;

// Ordinal-to-case lookup table for switches over SnackbarState.
public final class PaymentLinksSnackbarSwitchMap2 {
    public static final int[] snackbarMap;

    static {
        int[] mapping = new int[SnackbarState.values().length];
        snackbarMap = mapping;
        mapping[SnackbarState.SUCCESS.ordinal()] = 1;
        snackbarMap[SnackbarState.ERROR.ordinal()] = 2;
    }
}

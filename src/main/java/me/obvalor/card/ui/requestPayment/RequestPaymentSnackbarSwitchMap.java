/*
 * Holds one table indexed by SnackbarState.ordinal(). SUCCESS reads 1, ERROR reads 2 and other
 * constants read 0, filled once at class initialization.
 */
package me.obvalor.card.ui.requestPayment;

import me.obvalor.core.SnackbarState;

// Ordinal-to-case lookup table for switches over SnackbarState.
public final class RequestPaymentSnackbarSwitchMap {
    public static final int[] snackbarMap;

    static {
        int[] mapping = new int[SnackbarState.values().length];
        snackbarMap = mapping;
        mapping[SnackbarState.SUCCESS.ordinal()] = 1;
        snackbarMap[SnackbarState.ERROR.ordinal()] = 2;
    }
}

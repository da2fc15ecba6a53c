/*
 * Holds one table indexed by SnackbarState.ordinal(). SUCCESS reads 1, ERROR 2 and any other
 * constant 0; it is sized from SnackbarState.values() at initialization.
 */
package me.obvalor.card.ui.paymentLinks;

import me.obvalor.core.SnackbarState;

// Ordinal-to-case lookup table for switches over SnackbarState.
public final class PaymentLinksSnackbarSwitchMap3 {
    public static final int[] snackbarMap;

    static {
        int[] mapping = new int[SnackbarState.values().length];
        snackbarMap = mapping;
        mapping[SnackbarState.SUCCESS.ordinal()] = 1;
        snackbarMap[SnackbarState.ERROR.ordinal()] = 2;
    }
}

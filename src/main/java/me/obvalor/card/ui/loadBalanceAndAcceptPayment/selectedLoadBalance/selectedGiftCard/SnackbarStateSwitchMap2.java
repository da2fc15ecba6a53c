/*
 * Holds one table indexed by SnackbarState.ordinal(). SUCCESS maps to 1, ERROR to 2 and any other
 * constant to the default 0; the table is built once at class initialization.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard;

import me.obvalor.core.SnackbarState;

// Ordinal-to-case lookup table for switches over SnackbarState.
public final class SnackbarStateSwitchMap2 {
    public static final int[] snackbarMap;

    static {
        int[] mapping = new int[SnackbarState.values().length];
        snackbarMap = mapping;
        mapping[SnackbarState.SUCCESS.ordinal()] = 1;
        snackbarMap[SnackbarState.ERROR.ordinal()] = 2;
    }
}

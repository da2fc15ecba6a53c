/*
 * Holds one table indexed by SnackbarState.ordinal(). SUCCESS reads 1, ERROR reads 2 and unlisted
 * constants read 0; the table is sized from SnackbarState.values() when the class loads.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard;

import me.obvalor.core.SnackbarState;

// Ordinal-to-case lookup table for switches over SnackbarState.
public final class SnackbarStateSwitchMap3 {
    public static final int[] snackbarMap;

    static {
        int[] mapping = new int[SnackbarState.values().length];
        snackbarMap = mapping;
        mapping[SnackbarState.SUCCESS.ordinal()] = 1;
        snackbarMap[SnackbarState.ERROR.ordinal()] = 2;
    }
}

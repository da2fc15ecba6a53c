/*
 * Support-screen table from SnackbarState ordinal to case number: SUCCESS is 1 and ERROR is 2. Any
 * other constant reads the default 0.
 */
package me.obvalor.settings.ui.support;

import me.obvalor.core.SnackbarState;

public final class SupportSnackbarResultMap {
    public static final int[] $SwitchMap$me$obvalor$core$SnackbarState = new int[SnackbarState.values().length];

    static {
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.SUCCESS.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.ERROR.ordinal()] = 2;
    }
}

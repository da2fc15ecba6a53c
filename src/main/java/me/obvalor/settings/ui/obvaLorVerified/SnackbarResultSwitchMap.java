/*
 * Indexed by SnackbarState.ordinal(): SUCCESS yields 1 and ERROR yields 2. Any slot not set here
 * stays at the int default 0.
 */
package me.obvalor.settings.ui.obvaLorVerified;

import me.obvalor.core.SnackbarState;

public final class SnackbarResultSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$core$SnackbarState = new int[SnackbarState.values().length];

    static {
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.SUCCESS.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.ERROR.ordinal()] = 2;
    }
}

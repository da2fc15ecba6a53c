/*
 * Turns a SnackbarState ordinal into case 1 for SUCCESS or 2 for ERROR. The array is sized from
 * values(), so unlisted constants read 0.
 */
package me.obvalor.settings.ui.obvaLorVerified;

import me.obvalor.core.SnackbarState;

public final class SnackbarOutcomeSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$core$SnackbarState = new int[SnackbarState.values().length];

    static {
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.SUCCESS.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.ERROR.ordinal()] = 2;
    }
}

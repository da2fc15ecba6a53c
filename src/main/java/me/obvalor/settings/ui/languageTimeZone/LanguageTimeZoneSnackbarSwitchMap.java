/*
 * Lookup table giving SnackbarState.SUCCESS case 1 and ERROR case 2, indexed by ordinal. Any other
 * constant keeps the default 0.
 */
package me.obvalor.settings.ui.languageTimeZone;

import me.obvalor.core.SnackbarState;

public final class LanguageTimeZoneSnackbarSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$core$SnackbarState = new int[SnackbarState.values().length];

    static {
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.SUCCESS.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.ERROR.ordinal()] = 2;
    }
}

/*
 * Indexed by SnackbarState ordinal, this table gives 1 for SUCCESS and 2 for ERROR. Slots without
 * an entry remain 0.
 */
package me.obvalor.settings.ui.support;

import me.obvalor.core.SnackbarState;

public final class SupportSnackbarSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$core$SnackbarState = new int[SnackbarState.values().length];

    static {
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.SUCCESS.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.ERROR.ordinal()] = 2;
    }
}

/*
 * Indexed by SnackbarState ordinal, this table holds 1 for SUCCESS and 2 for ERROR. Unset slots
 * stay 0 and match no listed case.
 */
package me.obvalor.settings.ui.password;

import me.obvalor.core.SnackbarState;

public final class PasswordSnackbarResultMap {
    public static final int[] $SwitchMap$me$obvalor$core$SnackbarState = new int[SnackbarState.values().length];

    static {
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.SUCCESS.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.ERROR.ordinal()] = 2;
    }
}

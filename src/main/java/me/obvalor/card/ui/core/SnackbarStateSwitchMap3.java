/*
 * Gives SUCCESS the label 1 and ERROR the label 2; the table is filled once, when the class is
 * initialized.
 */
package me.obvalor.card.ui.core;

import me.obvalor.core.SnackbarState;

/**
 * Maps SnackbarState ordinals to switch case labels.
 */
public final class SnackbarStateSwitchMap3 {
    /**
     * The array is indexed by ordinal. Any SnackbarState not set below keeps the default 0, which
     * matches no case.
     */
    public static final int[] $SwitchMap$me$obvalor$core$SnackbarState = new int[SnackbarState.values().length];

    static {
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.SUCCESS.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$SnackbarState[SnackbarState.ERROR.ordinal()] = 2;
    }

}

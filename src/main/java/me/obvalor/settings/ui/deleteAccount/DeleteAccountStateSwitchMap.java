/*
 * Maps each State ordinal to 1, 2 or 3 for LOADING, DATA and ERROR. State.EMPTY and any other
 * constant read 0.
 */
package me.obvalor.settings.ui.deleteAccount;

import me.obvalor.core.State;

public final class DeleteAccountStateSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$core$State = new int[State.values().length];

    static {
        $SwitchMap$me$obvalor$core$State[State.LOADING.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$State[State.DATA.ordinal()] = 2;
        $SwitchMap$me$obvalor$core$State[State.ERROR.ordinal()] = 3;
    }
}

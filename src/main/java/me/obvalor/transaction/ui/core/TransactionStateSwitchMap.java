/*
 * Unlike the settings State tables, this table also covers EMPTY. It maps LOADING to 1, EMPTY to
 * 2, DATA to 3 and ERROR to 4, each indexed by ordinal.
 */
package me.obvalor.transaction.ui.core;

import me.obvalor.core.State;

public final class TransactionStateSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$core$State = new int[State.values().length];

    static {
        $SwitchMap$me$obvalor$core$State[State.LOADING.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$State[State.EMPTY.ordinal()] = 2;
        $SwitchMap$me$obvalor$core$State[State.DATA.ordinal()] = 3;
        $SwitchMap$me$obvalor$core$State[State.ERROR.ordinal()] = 4;
    }
}

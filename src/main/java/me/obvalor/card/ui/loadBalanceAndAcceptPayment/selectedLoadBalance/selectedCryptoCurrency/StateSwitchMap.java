/*
 * Gives LOADING the label 1, DATA the label 2 and ERROR the label 3, filled once at class
 * initialization.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency;

import me.obvalor.core.State;

/**
 * Maps State ordinals to switch case labels.
 */
public final class StateSwitchMap {
    /**
     * The length equals State.values().length, so every ordinal is a valid index. Any State not
     * set below reads 0.
     */
    public static final int[] $SwitchMap$me$obvalor$core$State = new int[State.values().length];

    static {
        $SwitchMap$me$obvalor$core$State[State.LOADING.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$State[State.DATA.ordinal()] = 2;
        $SwitchMap$me$obvalor$core$State[State.ERROR.ordinal()] = 3;
    }

}

/*
 * Gives LOADING the label 1, ERROR the label 2 and DATA the label 3. These numbers belong to this
 * table alone.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedGiftCard;

import me.obvalor.core.State;

/**
 * Maps State ordinals to switch case labels.
 */
public final class StateSwitchMap {
    /**
     * The length equals State.values().length, so every ordinal is a valid index. Unassigned
     * ordinals read 0.
     */
    public static final int[] $SwitchMap$me$obvalor$core$State = new int[State.values().length];

    static {
        $SwitchMap$me$obvalor$core$State[State.LOADING.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$State[State.ERROR.ordinal()] = 2;
        $SwitchMap$me$obvalor$core$State[State.DATA.ordinal()] = 3;
    }

}

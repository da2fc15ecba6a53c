package me.obvalor.card.ui.sendPayment.sendSuccess;

import me.obvalor.core.State;

// Maps State ordinals to the case indices used when switching on a State.
public final class SendSuccessStateMap {
    /**
     * Sized by State.values(). Any State left out of the block below keeps 0, which matches no
     * case, so it reaches default.
     */
    public static final int[] $SwitchMap$me$obvalor$core$State = new int[State.values().length];

    static {
        $SwitchMap$me$obvalor$core$State[State.LOADING.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$State[State.DATA.ordinal()] = 2;
        $SwitchMap$me$obvalor$core$State[State.ERROR.ordinal()] = 3;
    }
}

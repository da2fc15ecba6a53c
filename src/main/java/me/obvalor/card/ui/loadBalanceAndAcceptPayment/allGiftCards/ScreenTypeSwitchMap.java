package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards;

import me.obvalor.card.ui.core.ScreenTarget;

/**
 * Maps ScreenTarget ordinals to switch case labels.
 */
public final class ScreenTypeSwitchMap {
    /**
     * Only LOAD_BALANCE_SCREEN and ACCEPT_PAYMENT_SCREEN get labels; other ScreenTarget values stay
     * 0 and match no case.
     */
    public static final int[] $SwitchMap$me$obvalor$card$ui$core$ScreenType = new int[ScreenTarget.values().length];

    static {
        $SwitchMap$me$obvalor$card$ui$core$ScreenType[ScreenTarget.LOAD_BALANCE_SCREEN.ordinal()] = 1;
        $SwitchMap$me$obvalor$card$ui$core$ScreenType[ScreenTarget.ACCEPT_PAYMENT_SCREEN.ordinal()] = 2;
    }

}

package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards;

import me.obvalor.card.ui.core.ScreenType;

/**
 * Maps ScreenType ordinals to switch case labels.
 */
public final class ScreenTypeSwitchMap {
    /**
     * Only LOAD_BALANCE_SCREEN and ACCEPT_PAYMENT_SCREEN get labels; other ScreenType values stay
     * 0 and match no case.
     */
    public static final int[] $SwitchMap$me$obvalor$card$ui$core$ScreenType = new int[ScreenType.values().length];

    static {
        $SwitchMap$me$obvalor$card$ui$core$ScreenType[ScreenType.LOAD_BALANCE_SCREEN.ordinal()] = 1;
        $SwitchMap$me$obvalor$card$ui$core$ScreenType[ScreenType.ACCEPT_PAYMENT_SCREEN.ordinal()] = 2;
    }

}

/*
 * Holds two ordinal-to-label tables that one static block fills. In the BalanceType table,
 * CRYPTO_CURRENCY is 1 and GIFT_CARD is 2. In the ScreenTarget table, LOAD_BALANCE_SCREEN is 1 and
 * ACCEPT_PAYMENT_SCREEN is 2.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.main;

import me.obvalor.card.ui.core.ScreenTarget;
import me.obvalor.balance.adapter.BalanceType;

/**
 * Maps AssetType and ScreenTarget ordinals to switch case labels.
 */
public final class AssetTypeSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$model$asset$AssetType = new int[BalanceType.values().length];
    /**
     * This is a blank final field, so it must be assigned exactly once. That happens inside the
     * static block, before its entries are written.
     */
    public static final int[] $SwitchMap$me$obvalor$card$ui$core$ScreenType;

    static {
        $SwitchMap$me$obvalor$model$asset$AssetType[BalanceType.CRYPTO_CURRENCY.ordinal()] = 1;
        $SwitchMap$me$obvalor$model$asset$AssetType[BalanceType.GIFT_CARD.ordinal()] = 2;
        $SwitchMap$me$obvalor$card$ui$core$ScreenType = new int[ScreenTarget.values().length];
        $SwitchMap$me$obvalor$card$ui$core$ScreenType[ScreenTarget.LOAD_BALANCE_SCREEN.ordinal()] = 1;
        $SwitchMap$me$obvalor$card$ui$core$ScreenType[ScreenTarget.ACCEPT_PAYMENT_SCREEN.ordinal()] = 2;
    }

}

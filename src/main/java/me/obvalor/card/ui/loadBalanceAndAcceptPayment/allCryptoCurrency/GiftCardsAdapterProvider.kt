/*
 * Supplies the adapter for the pending deposits list: invoking it builds a PendingDepositAdapter
 * that uses the pending deposit item layout.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency

import me.obvalor.balance.LayoutIds
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.PendingDepositAdapter

internal object GiftCardsAdapterProvider : () -> PendingDepositAdapter {
    override fun invoke(): PendingDepositAdapter {
        return PendingDepositAdapter(itemLayout = LayoutIds.item_pending_deposit)
    }
}

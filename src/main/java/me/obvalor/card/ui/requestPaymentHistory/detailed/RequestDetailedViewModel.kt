/*
 * Takes the history entry at construction without storing it and opens the requesting payment flow
 * for a reference id.
 */
package me.obvalor.card.ui.requestPaymentHistory.detailed

import me.obvalor.core.BaseViewModel
import me.obvalor.model.RequestPaymentHistoryData

class RequestDetailedViewModel(data: RequestPaymentHistoryData): BaseViewModel() {

    fun openRequestingFlow(refId: String) {
        router.navigateTo(screens.requestingPaymentFlow(refId))
    }
}

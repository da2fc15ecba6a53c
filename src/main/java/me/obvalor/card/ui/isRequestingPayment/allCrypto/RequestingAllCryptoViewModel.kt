/*
 * Holds deposit options for a list screen and, on selection, navigates to the chosen crypto's
 * screen, passing the requesting info and refId given at construction.
 */
package me.obvalor.card.ui.isRequestingPayment.allCrypto

import me.obvalor.card.ui.isRequestingPayment.flow.RequestingBaseViewModel
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequestingInfo

class RequestingAllCryptoViewModel(
    item: DepositOptions,
    private val requestingInfo: RequestingInfo,
    private val refId: String
) : RequestingBaseViewModel() {
    val depositOptions: DepositOptions = item

    fun selectCrypto(type: String) {
        router.navigateTo(screens.requestingPaymentSelectedCrypto(type, requestingInfo, refId))
    }
}

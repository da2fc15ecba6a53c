/*
 * Holds the values read from the fragment arguments and turns a chosen crypto type into navigation
 * for the current flow.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency

import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.core.BaseViewModel
import me.obvalor.model.CoinGiftCardOption
import me.obvalor.model.PendingDeposits

class LoadBalanceAndAcceptPaymentAllCryptoViewModel constructor(
    val screenType: ScreenTarget,
    val items: List<CoinGiftCardOption>,
    val pendingList: List<PendingDeposits>,
    val pendingLabel: String
) : BaseViewModel() {

    /**
     * Load balance and accept payment go to different selected-crypto screens. Any other screen
     * type does not navigate.
     */
    fun navigateToCrypto(type: String) {
        if (screenType == ScreenTarget.LOAD_BALANCE_SCREEN) {
            router.navigateTo(screens.loadBalanceSelectedCryptoCurrency(type))
        } else if (screenType == ScreenTarget.ACCEPT_PAYMENT_SCREEN) {
            router.navigateTo(screens.acceptPaymentInPersonSelectedCrypto(type))
        }
    }
}

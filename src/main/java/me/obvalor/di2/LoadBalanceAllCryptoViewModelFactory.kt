/*
 * Builds the all-crypto load-balance view model only from the caller's parameters, reading four
 * values by position and taking nothing from the Koin scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency.LoadBalanceAndAcceptPaymentAllCryptoViewModel

class LoadBalanceAllCryptoViewModelFactory: Function2<Scope, DefinitionParameters, LoadBalanceAndAcceptPaymentAllCryptoViewModel> {

    /**
     * The caller must pass screen type, items, pending list and pending label in exactly this
     * order, because each is read by its position.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): LoadBalanceAndAcceptPaymentAllCryptoViewModel = LoadBalanceAndAcceptPaymentAllCryptoViewModel(
        screenType = params.component1(),
        items = params.component2(),
        pendingList = params.component3(),
        pendingLabel = params.component4()
    )
}

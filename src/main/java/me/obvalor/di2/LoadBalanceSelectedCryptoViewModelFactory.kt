/*
 * Creates the selected-crypto load-balance view model from one caller parameter and two
 * dependencies resolved from the Koin scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import android.content.Context
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency.LoadBalanceSelectedCryptoViewModel
import me.obvalor.repository.ObvaLorRepository

class LoadBalanceSelectedCryptoViewModelFactory: Function2<Scope, DefinitionParameters, LoadBalanceSelectedCryptoViewModel> {
    /**
     * Only the first parameter is read, so any extra ones are ignored. The repository and context
     * are looked up with no qualifier and no parameters.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): LoadBalanceSelectedCryptoViewModel = LoadBalanceSelectedCryptoViewModel(
        type = params.component1(),
        repo = scope.get(ObvaLorRepository::class, null, null),
        context = scope.get(Context::class, null, null),
    )
}

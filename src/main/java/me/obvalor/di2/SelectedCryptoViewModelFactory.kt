/*
 * Creates the in-person selected-crypto view model from a context and a repository taken from the
 * scope, plus the type passed by the caller.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import android.content.Context
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency.SelectedCryptoViewModel
import me.obvalor.repository.ObvaLorRepository

class SelectedCryptoViewModelFactory: Function2<Scope, DefinitionParameters, SelectedCryptoViewModel> {
    /**
     * The wiring matches the load-balance crypto factory but targets a different view model. The
     * single parameter must be present when this definition is resolved.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SelectedCryptoViewModel =
            SelectedCryptoViewModel(
                context = scope.get(Context::class, null, null),
                type = params.component1(),
                repo = scope.get(ObvaLorRepository::class, null, null)
            )
}

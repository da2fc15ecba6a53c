/*
 * Builds the selected-crypto requesting view model for Koin from three positional parameters and
 * the repository resolved from the scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.isRequestingPayment.selectedCrypto.RequestingSelectedCryptoViewModel
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.RequestingInfo

object RequestingSelectedCryptoViewModelDefinition :
    Function2<Scope, DefinitionParameters, RequestingSelectedCryptoViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): RequestingSelectedCryptoViewModel {
        // The first two parameters are both Strings. Passing type and reference id in swapped
        // order still matches the types and would not fail, so callers must keep reference id
        // first and type second.
        return RequestingSelectedCryptoViewModel(
            refId = p2.component1<String>(),
            type = p2.component2<String>(),
            requestingInfo = p2.component3<RequestingInfo>(),
            repo = p1.get(ObvaLorRepository::class, null, null)
        )
    }
}

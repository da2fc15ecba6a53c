/*
 * Builds the all-crypto requesting view model for Koin purely from three positional parameters,
 * with no scope lookups.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.isRequestingPayment.allCrypto.RequestingAllCryptoViewModel
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequestingInfo

object RequestingAllCryptoViewModelDefinition :
    Function2<Scope, DefinitionParameters, RequestingAllCryptoViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): RequestingAllCryptoViewModel {
        // The expected order is deposit item, requesting info, then reference id, and callers must
        // match it.
        return RequestingAllCryptoViewModel(
            item = p2.component1<DepositOptions>(),
            requestingInfo = p2.component2<RequestingInfo>(),
            refId = p2.component3<String>()
        )
    }
}

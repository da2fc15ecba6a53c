/*
 * Builds the all-gift-cards requesting view model for Koin from two positional parameters and the
 * repository resolved from the scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.isRequestingPayment.allGiftCards.RequestingAllGiftCardsViewModel
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.RequestingInfo

object RequestingAllGiftCardsViewModelDefinition :
    Function2<Scope, DefinitionParameters, RequestingAllGiftCardsViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): RequestingAllGiftCardsViewModel {
        // Here the reference id comes first and the requesting info second. That is a different
        // order from the all-crypto definition, so the two parameter sets cannot be swapped.
        return RequestingAllGiftCardsViewModel(
            refId = p2.component1<String>(),
            requestingInfo = p2.component2<RequestingInfo>(),
            repo = p1.get(ObvaLorRepository::class, null, null)
        )
    }
}

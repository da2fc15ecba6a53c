/*
 * Builds the detailed request-history view model for Koin from the single history record passed as
 * the first parameter.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.requestPaymentHistory.detailed.RequestDetailedViewModel
import me.obvalor.model.RequestPaymentHistoryData

object RequestDetailedViewModelDefinition :
    Function2<Scope, DefinitionParameters, RequestDetailedViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): RequestDetailedViewModel {
        // No scope lookup is made, so this view model gets nothing but that one parameter.
        return RequestDetailedViewModel(p2.component1<RequestPaymentHistoryData>())
    }
}

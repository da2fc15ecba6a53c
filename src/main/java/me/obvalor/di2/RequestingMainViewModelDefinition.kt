/*
 * Builds the main requesting view model for Koin from a reference id passed as the first parameter
 * and the repository from the scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainViewModel
import me.obvalor.repository.ObvaLorRepository

object RequestingMainViewModelDefinition :
    Function2<Scope, DefinitionParameters, RequestingMainViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): RequestingMainViewModel {
        // The id is read before the repository is resolved.
        val refId = p2.component1<String>()
        return RequestingMainViewModel(
            repo = p1.get(ObvaLorRepository::class, null, null),
            refId = refId
        )
    }
}

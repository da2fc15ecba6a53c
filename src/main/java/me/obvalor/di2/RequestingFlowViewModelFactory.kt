/*
 * Produces the requesting-flow view model from a reference id given by the caller and the
 * repository in the scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingFlowViewModel
import me.obvalor.repository.ObvaLorRepository

class RequestingFlowViewModelFactory : Function2<Scope, DefinitionParameters, RequestingFlowViewModel> {
        /**
         * refId is the first positional parameter. Its type is inferred from the constructor, so
         * the value passed must match that type.
         */
        override fun invoke(scope: Scope, params: DefinitionParameters): RequestingFlowViewModel = RequestingFlowViewModel(
                refId =  params.component1(),
                obvaLorRepository = scope.get(ObvaLorRepository::class, null, null),
        )
}

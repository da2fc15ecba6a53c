/*
 * Builds the main load-and-accept-payment view model for Koin from a screen target passed in the
 * parameters and the repository resolved from the scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainViewModel
import me.obvalor.repository.ObvaLorRepository

object LoadBalanceAndAcceptPaymentMainViewModelDefinition :
    Function2<Scope, DefinitionParameters, LoadBalanceAndAcceptPaymentMainViewModel> {
    /**
     * Only the first definition parameter is read, and any further ones are ignored.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): LoadBalanceAndAcceptPaymentMainViewModel {
        // The screen target is read before the repository lookup, so a missing parameter fails
        // before the scope is touched.
        val screenTarget = p2.component1<ScreenTarget>()
        return LoadBalanceAndAcceptPaymentMainViewModel(
            repo = p1.get(ObvaLorRepository::class, null, null),
            screenType = screenTarget
        )
    }
}

/*
 * Builds the all-gift-cards load-and-accept-payment view model for Koin. It reads four values by
 * position from the definition parameters and takes the repository from the scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.LoadBalanceAndAcceptPaymentAllGiftCardsViewModel
import me.obvalor.repository.ObvaLorRepository

object LoadBalanceAndAcceptPaymentAllGiftCardsViewModelDefinition :
    Function2<Scope, DefinitionParameters, LoadBalanceAndAcceptPaymentAllGiftCardsViewModel> {
    /**
     * The caller must pass the parameters in this order: screen target, options, pending list and
     * label. componentN reads position N-1, so a value in the wrong slot reaches the wrong
     * constructor argument.
     */
    override fun invoke(
        p1: Scope,
        p2: DefinitionParameters
    ): LoadBalanceAndAcceptPaymentAllGiftCardsViewModel {
        // The List<Nothing> values are unchecked because of erasure; null lists stay null.
        return LoadBalanceAndAcceptPaymentAllGiftCardsViewModel(
            screenType = p2.component1<ScreenTarget>(),
            options = p2.component2<List<Nothing>?>(),
            pendingList = p2.component3<List<Nothing>?>(),
            pendingLabel = p2.component4<String?>(),
            repo = p1.get(ObvaLorRepository::class, null, null)
        )
    }
}

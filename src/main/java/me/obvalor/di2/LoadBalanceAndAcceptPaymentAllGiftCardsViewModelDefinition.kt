package me.obvalor.di2

import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.LoadBalanceAndAcceptPaymentAllGiftCardsViewModel
import me.obvalor.repository.ObvaLorRepository

object LoadBalanceAndAcceptPaymentAllGiftCardsViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, LoadBalanceAndAcceptPaymentAllGiftCardsViewModel> {
    override fun invoke(
        p1: k.a.c.l.a,
        p2: k.a.c.i.a
    ): LoadBalanceAndAcceptPaymentAllGiftCardsViewModel {
        // The List<Nothing> casts are unchecked because of erasure. Only whether each value is a
        // List is checked here, not its element types.
        return LoadBalanceAndAcceptPaymentAllGiftCardsViewModel(
            screenTarget = p2.a() as ScreenTarget,
            options = p2.b() as List<Nothing>,
            pendingDeposits = p2.c() as List<Nothing>,
            screenType = p2.d() as String,
            repository = p1.h(ObvaLorRepository::class, null, null) as ObvaLorRepository
        )
    }
}

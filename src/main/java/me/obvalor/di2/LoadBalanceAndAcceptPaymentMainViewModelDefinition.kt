package me.obvalor.di2

import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainViewModel
import me.obvalor.repository.ObvaLorRepository

object LoadBalanceAndAcceptPaymentMainViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, LoadBalanceAndAcceptPaymentMainViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): LoadBalanceAndAcceptPaymentMainViewModel {
        // Cast before the repository lookup, so a value that is not a ScreenTarget throws without
        // resolving anything.
        val screenTarget = p2.a() as ScreenTarget
        return LoadBalanceAndAcceptPaymentMainViewModel(
            repository = p1.h(ObvaLorRepository::class, null, null) as ObvaLorRepository,
            screenTarget = screenTarget
        )
    }
}

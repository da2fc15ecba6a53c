package me.obvalor.di2

import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainViewModel
import me.obvalor.repository.ObvaLorRepository

object RequestingMainViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, RequestingMainViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): RequestingMainViewModel {
        // Cast first, so a null or non-String value throws before the repository lookup runs.
        val refId = p2.a() as String
        return RequestingMainViewModel(
            repository = p1.h(ObvaLorRepository::class, null, null) as ObvaLorRepository,
            refId = refId
        )
    }
}

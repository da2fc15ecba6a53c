package me.obvalor.di2

import me.obvalor.card.ui.requestPaymentHistory.detailed.RequestDetailedViewModel
import me.obvalor.model.RequestPaymentHistoryData

object RequestDetailedViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, RequestDetailedViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): RequestDetailedViewModel {
        // The only input is the cast value. A null or other type throws.
        return RequestDetailedViewModel(p2.a() as RequestPaymentHistoryData)
    }
}

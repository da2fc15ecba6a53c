package me.obvalor.di2

import me.obvalor.card.ui.isRequestingPayment.allGiftCards.RequestingAllGiftCardsViewModel
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.RequestingInfo

object RequestingAllGiftCardsViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, RequestingAllGiftCardsViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): RequestingAllGiftCardsViewModel {
        // Arguments evaluate in written order, so an invalid refId or requestingInfo throws before
        // the repository is resolved.
        return RequestingAllGiftCardsViewModel(
            refId = p2.a() as String,
            requestingInfo = p2.b() as RequestingInfo,
            repository = p1.h(ObvaLorRepository::class, null, null) as ObvaLorRepository
        )
    }
}

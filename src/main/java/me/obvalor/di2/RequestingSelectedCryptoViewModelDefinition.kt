package me.obvalor.di2

import me.obvalor.card.ui.isRequestingPayment.selectedCrypto.RequestingSelectedCryptoViewModel
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.RequestingInfo

object RequestingSelectedCryptoViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, RequestingSelectedCryptoViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): RequestingSelectedCryptoViewModel {
        // refId and type are both cast to String, so exchanging their sources compiles and runs
        // with the two values swapped.
        return RequestingSelectedCryptoViewModel(
            refId = p2.a() as String,
            type = p2.b() as String,
            requestingInfo = p2.c() as RequestingInfo,
            repository = p1.h(ObvaLorRepository::class, null, null) as ObvaLorRepository
        )
    }
}

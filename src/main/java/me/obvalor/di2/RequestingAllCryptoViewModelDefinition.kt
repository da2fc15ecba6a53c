package me.obvalor.di2

import me.obvalor.card.ui.isRequestingPayment.allCrypto.RequestingAllCryptoViewModel
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequestingInfo

object RequestingAllCryptoViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, RequestingAllCryptoViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): RequestingAllCryptoViewModel {
        // Nothing is resolved here. Every value is cast, and any null or wrong-typed one throws.
        return RequestingAllCryptoViewModel(
            depositOptions = p2.a() as DepositOptions,
            requestingInfo = p2.b() as RequestingInfo,
            refId = p2.c() as String
        )
    }
}

@file:JvmName("AppModule")

package me.obvalor.di2

import k.a.c.h.Module
import k.a.d.module
import me.obvalor.card.ui.core.flow.ObvaLorFlowViewModel
import me.obvalor.card.ui.requestPayment.RequestPaymentViewModel
import me.obvalor.card.ui.requestPaymentHistory.RequestPaymentHistoryViewModel
import me.obvalor.card.ui.sendPayment.SendPaymentViewModel

val appModule: Module = module {
    factory { ObvaLorRepositoryFactory(this, it) }

    factory { ScanGiftCardRepositoryFactory(this, it) }

    // The casts give each definition the view model's own type, because these factory objects
    // return plain ViewModel; the repository factories already return concrete types.
    factory { ObvaLorFlowViewModelFactory(this, it) as ObvaLorFlowViewModel }

    factory { RequestPaymentViewModelFactory(this, it) as RequestPaymentViewModel }

    factory { RequestPaymentHistoryViewModelFactory(this, it) as RequestPaymentHistoryViewModel }

    factory { SendPaymentViewModelFactory(this, it) as SendPaymentViewModel }
}

package me.obvalor.di2

import kotlin.jvm.functions.Function2
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingFlowViewModel
import me.obvalor.di2.repository.AppRepository

/**
 * Needs only selectedGiftCardId from params and AppRepository from scope.
 */
class RequestingFlowViewModelFactory : Function2<k.a.c.l.a, k.a.c.i.a, RequestingFlowViewModel> {
        override fun invoke(scope: k.a.c.l.a, params: k.a.c.i.a): RequestingFlowViewModel = RequestingFlowViewModel(
                selectedGiftCardId =  params.a(),
                appRepository = scope.h(AppRepository::class, null, null),
        )
}

package me.obvalor.di2

import android.content.Context
import android.content.res.Resources
import kotlin.jvm.functions.Function2
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard.LoadBalanceSelectedGiftCardViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.di2.repository.AppRepository

/**
 * Builds the view model from one per-call value, selectedStoreId from params, and four
 * dependencies from scope.
 */
class LoadBalanceSelectedGiftCardViewModelFactory: Function2<k.a.c.l.a, k.a.c.i.a, LoadBalanceSelectedGiftCardViewModel> {

    /**
     * Arguments are passed by name, so their order here does not have to match the constructor's
     * order.
     */
    override fun invoke(scope: k.a.c.l.a, params: k.a.c.i.a): LoadBalanceSelectedGiftCardViewModel =  LoadBalanceSelectedGiftCardViewModel(
        context = scope.h(Context::class, null, null),
        selectedStoreId = params.a(),
        appRepository = scope.h(AppRepository::class, null, null),
        resources = scope.h(Resources::class, null, null),
        sharedPrefsManager = scope.h(SharedPrefsManager::class, null, null)
    )
}

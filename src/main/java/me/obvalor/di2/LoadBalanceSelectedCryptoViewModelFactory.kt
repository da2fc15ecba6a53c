package me.obvalor.di2

import android.content.Context
import kotlin.jvm.functions.Function2
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency.LoadBalanceSelectedCryptoViewModel
import me.obvalor.di2.repository.AppRepository

/**
 * cryptoId is the only value taken from params. AppRepository and Context come from scope.
 */
class LoadBalanceSelectedCryptoViewModelFactory: Function2<k.a.c.l.a, k.a.c.i.a, LoadBalanceSelectedCryptoViewModel> {
    /**
     * Kotlin accepts the trailing comma after context, so another argument can be added without
     * editing that line.
     */
    override fun invoke(scope: k.a.c.l.a, params: k.a.c.i.a): LoadBalanceSelectedCryptoViewModel = LoadBalanceSelectedCryptoViewModel(
        cryptoId = params.a(),
        appRepository = scope.h(AppRepository::class, null, null),
        context = scope.h(Context::class, null, null),
    )
}

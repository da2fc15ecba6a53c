package me.obvalor.di2

import android.content.Context
import kotlin.jvm.functions.Function2
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency.SelectedCryptoViewModel
import me.obvalor.di2.repository.AppRepository

/**
 * Takes the same inputs as LoadBalanceSelectedCryptoViewModelFactory, but builds
 * SelectedCryptoViewModel.
 */
class SelectedCryptoViewModelFactory: Function2<k.a.c.l.a, k.a.c.i.a, SelectedCryptoViewModel> {
    /**
     * cryptoId comes from params. Context and AppRepository come from scope.
     */
    override fun invoke(scope: k.a.c.l.a, params: k.a.c.i.a): SelectedCryptoViewModel =
            SelectedCryptoViewModel(
                context = scope.h(Context::class, null, null),
                cryptoId = params.a(),
                appRepository = scope.h(AppRepository::class, null, null)
            )
}

package me.obvalor.di2

import kotlin.jvm.functions.Function2
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency.LoadBalanceAndAcceptPaymentAllCryptoViewModel

/**
 * This is the only factory here that takes nothing from scope. All four constructor arguments come
 * from params.
 */
class LoadBalanceAllCryptoViewModelFactory: Function2<k.a.c.l.a, k.a.c.i.a, LoadBalanceAndAcceptPaymentAllCryptoViewModel> {

    /**
     * The params reads are fixed: a() goes to screenTarget, b() to cryptoList, c() to
     * selectedCryptoAmounts and d() to selectedLoadBalance.
     */
    override fun invoke(scope: k.a.c.l.a, params: k.a.c.i.a): LoadBalanceAndAcceptPaymentAllCryptoViewModel = LoadBalanceAndAcceptPaymentAllCryptoViewModel(
        screenTarget = params.a(),
        cryptoList = params.b(),
        selectedCryptoAmounts = params.c(),
        selectedLoadBalance = params.d()
    )
}

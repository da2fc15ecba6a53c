package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency

import androidx.lifecycle.ViewModel
import androidx.lifecycle.d0

/**
 * Supplies a SelectedCryptoViewModel for owner, passing qualifier and parameters through
 * unchanged.
 */
class SelectedCryptoViewModelProvider(
    owner: d0,
    qualifier: k.a.c.j.a?,
    parameters: () -> k.a.c.i.a
) : () -> ViewModel by {
    k.a.b.a.e.a.a.b(owner, SelectedCryptoViewModel::class, qualifier, parameters)
}

/*
 * Wraps Koin's getViewModel in a function object that lazy can use: each call fetches
 * SelectedCryptoViewModel from the owner's store and evaluates the parameters only at that point.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class SelectedCryptoViewModelProvider(
    owner: ViewModelStoreOwner,
    qualifier: Qualifier?,
    parameters: () -> DefinitionParameters
) : () -> ViewModel by {
    owner.getViewModel(qualifier = qualifier, clazz = SelectedCryptoViewModel::class, parameters = parameters)
}

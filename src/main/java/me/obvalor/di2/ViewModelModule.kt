/*
 * Declares the Koin dependency graph for the card screens: two repositories as factories and one
 * view-model definition for each screen class imported above. Every definition calls a no-argument
 * constructor, so Koin resolves no dependencies while building these objects. A screen that asks
 * Koin for one of these types gets an instance built by the matching lambda, once this module has
 * been loaded into Koin.
 */
package me.obvalor.di2

import me.obvalor.card.ui.core.ObvaLorViewModel
import me.obvalor.card.ui.core.flow.ObvaLorFlowViewModel
import me.obvalor.card.ui.isRequestingPayment.allCrypto.RequestingAllCryptoViewModel
import me.obvalor.card.ui.isRequestingPayment.allGiftCards.RequestingAllGiftCardsViewModel
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingFlowViewModel
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainViewModel
import me.obvalor.card.ui.isRequestingPayment.selectedBalance.RequestingSelectedBalanceViewModel
import me.obvalor.card.ui.isRequestingPayment.selectedCrypto.RequestingSelectedCryptoViewModel
import me.obvalor.card.ui.isRequestingPayment.selectedGiftCard.RequestingSelectedGiftCardViewModel
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency.LoadBalanceAndAcceptPaymentAllCryptoViewModel
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.LoadBalanceAndAcceptPaymentAllGiftCardsViewModel
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainViewModel
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency.LoadBalanceSelectedCryptoViewModel
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard.LoadBalanceSelectedGiftCardViewModel
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency.SelectedCryptoViewModel
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard.SelectedGiftCardViewModel
import me.obvalor.card.ui.payWebsite.PayWebsiteViewModel
import me.obvalor.card.ui.paymentLinks.PaymentLinksViewModel
import me.obvalor.card.ui.requestPayment.RequestPaymentViewModel
import me.obvalor.card.ui.requestPaymentHistory.RequestPaymentHistoryViewModel
import me.obvalor.card.ui.requestPaymentHistory.detailed.RequestDetailedViewModel
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardRepository
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardViewModel
import me.obvalor.card.ui.sendPayment.SendPaymentViewModel
import me.obvalor.card.ui.sendPayment.sendSuccess.SuccessSentViewModel
import me.obvalor.repository.ObvaLorRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * module only records the definitions; each lambda runs lazily when its type is first requested,
 * not when this value is created.
 */
val viewModelModule = module {
    // factory caches nothing: each request for ObvaLorRepository or ScanGiftCardRepository runs
    // the lambda again and returns a new object, so callers never share repository state through
    // Koin.
    factory { ObvaLorRepository() }
    factory { ScanGiftCardRepository() }
    // viewModel hands creation to the Android ViewModel machinery, so an Activity or Fragment
    // asking again for the same type gets the instance kept in its ViewModelStore, which outlives
    // configuration changes, while a different owner gets its own.
    viewModel { ObvaLorViewModel() }
    viewModel { ObvaLorFlowViewModel() }
    viewModel { RequestPaymentViewModel() }
    viewModel { RequestPaymentHistoryViewModel() }
    viewModel { SendPaymentViewModel() }
    viewModel { PaymentLinksViewModel() }
    viewModel { SuccessSentViewModel() }
    viewModel { PayWebsiteViewModel() }
    viewModel { LoadBalanceAndAcceptPaymentMainViewModel() }
    viewModel { LoadBalanceAndAcceptPaymentAllGiftCardsViewModel() }
    viewModel { LoadBalanceSelectedGiftCardViewModel() }
    viewModel { LoadBalanceAndAcceptPaymentAllCryptoViewModel() }
    viewModel { LoadBalanceSelectedCryptoViewModel() }
    viewModel { SelectedGiftCardViewModel() }
    viewModel { SelectedCryptoViewModel() }
    viewModel { RequestingFlowViewModel() }
    viewModel { RequestingSelectedBalanceViewModel() }
    viewModel { RequestingMainViewModel() }
    viewModel { RequestingAllCryptoViewModel() }
    viewModel { RequestingAllGiftCardsViewModel() }
    viewModel { RequestingSelectedCryptoViewModel() }
    viewModel { RequestingSelectedGiftCardViewModel() }
    viewModel { RequestDetailedViewModel() }
    // A type left out of this module is not caught at compile time; Koin fails at runtime when
    // that type is requested.
    viewModel { ScanGiftCardViewModel() }
}

/*
 * Declares the Koin module that wires the card screens. Two repositories and four view models are
 * built by reflective factory objects, and the remaining view models come from prebuilt
 * definitions. Inside each lambda, `this` is the resolving Scope and `it` is the
 * DefinitionParameters passed by the caller, and both are handed straight to the factory object.
 */
@file:JvmName("AppModule")

package me.obvalor.di2

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import me.obvalor.card.ui.core.flow.ObvaLorFlowViewModel
import me.obvalor.card.ui.payWebsite.PayWebsiteViewModel
import me.obvalor.card.ui.paymentLinks.PaymentLinksViewModel
import me.obvalor.card.ui.requestPayment.RequestPaymentViewModel
import me.obvalor.card.ui.requestPaymentHistory.RequestPaymentHistoryViewModel
import me.obvalor.card.ui.sendPayment.SendPaymentViewModel
import me.obvalor.card.ui.sendPayment.sendSuccess.SuccessSentViewModel

val appModule: Module = module {
    // `factory` makes Koin build a new repository on every request instead of sharing one, so each
    // injection point gets its own instance.
    factory { ObvaLorRepositoryFactory(this, it) }

    factory { ScanGiftCardRepositoryFactory(this, it) }

    // The factory object returns plain ViewModel. The cast sets the type Koin infers and
    // registers, so a lookup by ObvaLorFlowViewModel finds this definition, and the four view
    // model factories don't all collide on ViewModel.
    factory { ObvaLorFlowViewModelFactory(this, it) as ObvaLorFlowViewModel }

    factory { RequestPaymentViewModelFactory(this, it) as RequestPaymentViewModel }

    factory { RequestPaymentHistoryViewModelFactory(this, it) as RequestPaymentHistoryViewModel }

    factory { SendPaymentViewModelFactory(this, it) as SendPaymentViewModel }

    // Payment links, the website payment, the sent-payment success and a request's details.
    viewModel { PayWebsiteViewModelDefinition(this, it) as PayWebsiteViewModel }
    viewModel { PaymentLinksViewModelDefinition(this, it) as PaymentLinksViewModel }
    viewModel { SuccessSentViewModelDefinition(this, it) as SuccessSentViewModel }
    viewModel(definition = RequestDetailedViewModelDefinition)

    // Card home, paying a request, load balance, accept payment in person and the gift-card scan.
    viewModel(definition = ObvaLorViewModelDefinition)
    // `RequestingFlowViewModelFactory()` runs once, when the module block is built. That single
    // object then serves every view model created from this definition, and the same holds for the
    // other `...Factory()` calls below.
    viewModel(definition = RequestingFlowViewModelFactory())
    viewModel(definition = RequestingMainViewModelDefinition)
    viewModel(definition = RequestingAllCryptoViewModelDefinition)
    viewModel(definition = RequestingAllGiftCardsViewModelDefinition)
    viewModel(definition = RequestingSelectedBalanceViewModelDefinition)
    viewModel(definition = RequestingSelectedCryptoViewModelDefinition)
    viewModel(definition = RequestingSelectedGiftCardViewModelDefinition)
    viewModel(definition = LoadBalanceAndAcceptPaymentMainViewModelDefinition)
    viewModel(definition = LoadBalanceAllCryptoViewModelFactory())
    viewModel(definition = LoadBalanceAndAcceptPaymentAllGiftCardsViewModelDefinition)
    viewModel(definition = LoadBalanceSelectedCryptoViewModelFactory())
    viewModel(definition = LoadBalanceSelectedGiftCardViewModelFactory())
    viewModel(definition = SelectedCryptoViewModelFactory())
    viewModel(definition = SelectedGiftCardViewModelFactory())
    viewModel(definition = ScanGiftCardViewModelDefinition)
}

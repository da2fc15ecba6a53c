/*
 * The settings repository and a view model for each settings screen are registered with Koin, and
 * every constructor argument is resolved by type from the graph through get(). The repository is a
 * single, so every settings view model that asks for it shares one instance for the life of the
 * Koin context.
 */
package me.obvalor.settings

import me.obvalor.core.VerificationStatus
import me.obvalor.settings.repository.SettingsRepository
import me.obvalor.settings.ui.address.AddressViewModel
import me.obvalor.settings.ui.contact.email.EmailViewModel
import me.obvalor.settings.ui.contact.phone.PhoneViewModel
import me.obvalor.settings.ui.core.SettingsViewModel
import me.obvalor.settings.ui.deleteAccount.DeleteAccountViewModel
import me.obvalor.settings.ui.faq.FaqViewModel
import me.obvalor.settings.ui.feeSettings.FeeSettingsViewModel
import me.obvalor.settings.ui.flow.SettingsFlowViewModel
import me.obvalor.settings.ui.languageTimeZone.LocalizationViewModel
import me.obvalor.settings.ui.obvaLorVerified.ObvalorVerifiedViewModel
import me.obvalor.settings.ui.password.PasswordViewModel
import me.obvalor.settings.ui.privacyPolicy.PrivacyPolicyViewModel
import me.obvalor.settings.ui.support.ContactSupportViewModel
import me.obvalor.settings.ui.termsOfService.TermsOfServiceViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The settings repository and the view model of every settings screen. The identity screen's view
 * model takes the verification status that the hub computed as its parameter.
 */
val settingsModule = module {
    // Unlike the factory repositories of the withdrawal and notifications modules, any state kept
    // here is seen by all settings screens.
    single { SettingsRepository(androidContext(), get(), get()) }

    viewModel { SettingsFlowViewModel() }
    viewModel { SettingsViewModel(get(), get(), get()) }
    viewModel { AddressViewModel(get(), get(), get(), get()) }
    viewModel { EmailViewModel(get()) }
    viewModel { PhoneViewModel(get()) }
    viewModel { PasswordViewModel(get()) }
    viewModel { FeeSettingsViewModel(get()) }
    viewModel { LocalizationViewModel(get(), get()) }
    // The status comes from the caller as a parameter and may be null. The context passed is the
    // one Koin was started with, not a screen's.
    viewModel { (status: VerificationStatus?) -> ObvalorVerifiedViewModel(status, androidContext(), get(), get()) }
    viewModel { ContactSupportViewModel(get()) }
    viewModel { FaqViewModel(get()) }
    viewModel { PrivacyPolicyViewModel(get()) }
    viewModel { TermsOfServiceViewModel(get()) }
    viewModel { DeleteAccountViewModel(get(), androidContext(), get(), get()) }
}

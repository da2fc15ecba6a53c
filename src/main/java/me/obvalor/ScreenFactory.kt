/*
 * Implements Screens by mapping each destination to the Cicerone Screen of its fragment, so
 * callers that know only the Screens interface can open auth, card, settings, transaction,
 * withdrawal and notification screens. Most methods take no arguments and return either an
 * existing object or a freshly built factory; the rest wrap their arguments in a per-call screen.
 * Arguments typed Parcelable or Serializable are cast to concrete model types, throwing
 * ClassCastException on a wrong type, while List<Parcelable> casts check only that the value is a
 * List.
 */
package me.obvalor

import android.os.Parcelable
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.core.flow.ObvaLorFlowFragment
import me.obvalor.card.ui.isRequestingPayment.allCrypto.RequestingAllCryptoFragment
import me.obvalor.card.ui.isRequestingPayment.allGiftCards.AllGiftCardsFragment as RequestingAllGiftCardsFragment
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainFragment
import me.obvalor.card.ui.isRequestingPayment.selectedBalance.RequestingSelectedBalanceFragment
import me.obvalor.card.ui.isRequestingPayment.selectedCrypto.RequestingSelectedCryptoFragment
import me.obvalor.card.ui.isRequestingPayment.selectedGiftCard.RequestingSelectedGiftCardFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency.LoadBalanceAndAcceptPaymentAllCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.AllGiftCardsFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency.LoadBalanceSelectedCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard.LoadBalanceSelectedGiftCardFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency.SelectedCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard.SelectedGiftCardFragment
import me.obvalor.card.ui.payWebsite.PayWebsiteFragment
import me.obvalor.card.ui.paymentLinks.PaymentLinksFragment
import me.obvalor.card.ui.requestPayment.RequestPaymentFragment
import me.obvalor.card.ui.requestPaymentHistory.RequestPaymentHistoryFragment
import me.obvalor.card.ui.requestPaymentHistory.detailed.RequestDetailedFragment
import me.obvalor.card.ui.sendPayment.SendPaymentFragment
import me.obvalor.card.ui.sendPayment.sendSuccess.SuccessSentFragment
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.VerificationStatus
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.filter.ConfigWithdrawalOption
import me.obvalor.core.navigation.Screens
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.auth.ui.login.LoginFragment
import me.obvalor.auth.ui.registration.RegistrationFragment
import me.obvalor.auth.ui.welcome.WelcomeFragment
import me.obvalor.auth.ui.termsOfUse.TermsOfUseFragment
import me.obvalor.auth.ui.resetPassword.ResetPasswordFragment
import me.obvalor.main.MainFragment
import me.obvalor.model.CoinGiftCardOption
import me.obvalor.model.DepositOptions
import me.obvalor.model.NotificationData
import me.obvalor.model.PendingDeposits
import me.obvalor.model.RequestPaymentHistoryData
import me.obvalor.model.RequestingInfo
import me.obvalor.notifications.ui.core.NotificationsFragment
import me.obvalor.notifications.ui.flow.NotificationsFlowFragment
import me.obvalor.notifications.ui.notificationDetail.NotificationDetailFragment
import me.obvalor.settings.ui.address.AddressFragment
import me.obvalor.settings.ui.contact.email.EmailFragment
import me.obvalor.settings.ui.contact.phone.PhoneSettingsFragment
import me.obvalor.settings.ui.core.SettingsFragment
import me.obvalor.settings.ui.deleteAccount.DeleteAccountFragment
import me.obvalor.settings.ui.faq.FaqFragment
import me.obvalor.settings.ui.feeSettings.FeeSettingsFragment
import me.obvalor.settings.ui.flow.SettingsFlowFragment
import me.obvalor.settings.ui.obvaLorVerified.ObvaLorVerifiedFragment
import me.obvalor.settings.ui.languageTimeZone.LocalizationFragment
import me.obvalor.settings.ui.password.PasswordFragment
import me.obvalor.settings.ui.privacyPolicy.PrivacyPolicyFragment
import me.obvalor.settings.ui.support.ContactSupportFragment
import me.obvalor.settings.ui.termsOfService.TermsOfServiceFragment
import me.obvalor.transaction.ui.core.TransactionListFragment
import me.obvalor.transaction.ui.flow.TransactionsFlowFragment
import me.obvalor.withdrawal.ui.core.WithdrawalFragment
import me.obvalor.withdrawal.ui.flow.WithdrawalFlowFragment
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryFragment
import me.obvalor.withdrawal.ui.withdrawalFields.WithdrawalFieldsFragment
import ru.terrakok.cicerone.Screen
import java.io.Serializable

/**
 * Holds no fields, so every call depends only on its arguments.
 */
class ScreenFactory : Screens {
    /**
     * Constructs a new AuthFragmentFactory on each call, so two calls never return the same
     * object.
     */
    override fun authFlow(): Screen {
        return AuthFragment.AuthFragmentFactory()
    }

    override fun authWelcome(): Screen {
        return WelcomeFragment.WelcomeFragmentFactory()
    }

    override fun authLogin(): Screen {
        return LoginFragment.LoginFragmentFactory()
    }

    override fun authRegistration(): Screen {
        return RegistrationFragment.RegistrationFragmentFactory()
    }

    /**
     * Referenced rather than constructed, unlike the auth factories above.
     */
    override fun mainFlow(): Screen {
        return MainFragment.Screen
    }

    override fun payWebsite(): Screen {
        return PayWebsiteFragment.PayWebsiteFragmentFactory()
    }

    /**
     * No parentheses, so no new factory is made per call.
     */
    override fun termsOfUse(): Screen {
        return TermsOfUseFragment.TermsOfUseFragmentFactory
    }

    override fun privacyPolicy(): Screen {
        return PrivacyPolicyFragment.Factory
    }

    /**
     * The return type is narrowed to the object's own type, so callers holding a ScreenFactory get
     * ContactSupportFragment.ContactSupportFragmentFactory directly.
     */
    override fun contactSupport(): ContactSupportFragment.ContactSupportFragmentFactory {
        return ContactSupportFragment.ContactSupportFragmentFactory
    }

    override fun myPaymentLinks(): Screen {
        return PaymentLinksFragment.PaymentLinksFragmentFactory()
    }

    /**
     * Constructed here, while PrivacyPolicyFragment.Factory above is only referenced.
     */
    override fun requestPayment(): Screen {
        return RequestPaymentFragment.Factory()
    }

    /**
     * refId is handed to the screen unchanged.
     */
    override fun requestingPaymentMain(refId: String): Screen {
        return RequestingMainFragment.RequestingMainFragmentFactory(refId)
    }

    /**
     * Like contactSupport, the return type is narrowed, here to a
     * RequestingPaymentFragment.FragmentFactory built anew for each refId.
     */
    override fun requestingPaymentFlow(refId:String): RequestingPaymentFragment.FragmentFactory {
        return RequestingPaymentFragment.FragmentFactory(refId)
    }

    override fun requestingPaymentAllCrypto(
        item: Parcelable,
        requesterInfo: Parcelable,
        refId: String,

        ): Screen {
        // item must be a DepositOptions and requesterInfo a RequestingInfo; otherwise a cast
        // throws before any screen exists.
        return RequestingAllCryptoFragment.RequestingAllCryptoScreen(
            item as DepositOptions,
            requesterInfo as RequestingInfo,
            refId
        )
    }

    /**
     * Unlike the other requesting builders, this screen gets no refId, only the cast item and
     * requester info.
     */
    override fun requestingPaymentSelectedBalance(
        item: Parcelable,
        requesterInfo: Parcelable
    ): Screen {
        return RequestingSelectedBalanceFragment.RequestingSelectedBalanceScreen(
            item as DepositOptions,
            requesterInfo as RequestingInfo
        )
    }

    /**
     * type stays a String; only requesterInfo is cast.
     */
    override fun requestingPaymentSelectedCrypto(
        type: String,
        requesterInfo: Parcelable,
        refId: String,
    ): Screen {
        return RequestingSelectedCryptoFragment.RequestingSelectedCryptoScreen(
            type,
            requesterInfo as RequestingInfo,
            refId
        )
    }

    override fun requestingPaymentSelectedGiftCard(
        type: String,
        requesterInfo: Parcelable,
        refId: String,
    ): Screen {
        return RequestingSelectedGiftCardFragment.RequestingSelectedGiftCardScreen(
            type,
            requesterInfo as RequestingInfo,
        refId
        )
    }

    /**
     * This and the next three builders pass their type string straight into the screen with no
     * cast.
     */
    override fun loadBalanceSelectedCryptoCurrency(type: String): Screen {
        return LoadBalanceSelectedCryptoFragment.LoadBalanceSelectedCryptoScreen(type)
    }

    override fun loadBalanceSelectedGiftCard(type: String): Screen {
        return LoadBalanceSelectedGiftCardFragment.LoadBalanceSelectedGiftCardScreen(type)
    }

    override fun acceptPaymentInPersonSelectedCrypto(type: String): Screen {
        return SelectedCryptoFragment.PaymentInPersonSelectedCryptoScreen(type)
    }

    override fun acceptPaymentInPersonSelectedGiftCard(type: String): Screen {
        return SelectedGiftCardFragment.PaymentInPersonSelectedGiftCardScreen(type)
    }


    /**
     * screenType arrives as Serializable and must be a ScreenTarget, or the cast throws.
     */
    override fun loadBalanceAndAcceptPayment(screenType: Serializable): Screen {
        return LoadBalanceAndAcceptPaymentMainFragment.LoadBalanceAndAcceptPaymentScreen(screenType as ScreenTarget)
    }

    override fun loadBalanceAndAcceptPaymentAllCrypto(
        screenType: Serializable,
        items: List<Parcelable>,
        pendingList: List<Parcelable>,
        pendingTitle: String
    ): Screen {
        // The list casts are unchecked because generics are erased. A List holding one
        // DepositOptions passes here and fails only where that element is read as a
        // CoinGiftCardOption.
        return LoadBalanceAndAcceptPaymentAllCryptoFragment.LoadBalanceAndAcceptPaymentAllCryptoScreen(
            screenType as ScreenTarget,
            items as List<CoinGiftCardOption>,
            pendingList as List<PendingDeposits>,
            pendingTitle
        )
    }
    /**
     * Same as the crypto variant, but items, pendingList and pendingTitle may be null. The
     * nullable casts pass null through, while screenType must still be a non-null ScreenTarget.
     */
    override fun loadBalanceAndAcceptPaymentAllGiftCards(
        screenType: Serializable,
        items: List<Parcelable>?,
        pendingList: List<Parcelable>?,
        pendingTitle: String?
    ): Screen {
        return AllGiftCardsFragment.LoadBalanceAndAcceptPaymentAllGiftCardsScreen(
            screenType as ScreenTarget,
            items as List<CoinGiftCardOption>?,
            pendingList as List<PendingDeposits>?,
            pendingTitle
        )
    }

    override fun requestingPaymentAllGiftCards(
        requesterInfo: Parcelable,
        refId: String,

        ): Screen {
        // The screen receives refId first and requesterInfo second, the reverse of this method's
        // parameter order.
        return RequestingAllGiftCardsFragment.RequestingAllGiftCardsScreen(
            refId,
            requesterInfo as RequestingInfo
        )
    }

    override fun requestPaymentHistory(): Screen {
        return RequestPaymentHistoryFragment.Factory()
    }

    override fun requestDetailed(
        data: Parcelable
    ): Screen {
        // data must be a RequestPaymentHistoryData or the cast throws.
        return RequestDetailedFragment.RequestDetailedScreen(data as RequestPaymentHistoryData)
    }

    /**
     * From here through obvaLorFlow, every no-argument builder references an existing object,
     * except settings(), which constructs its factory.
     */
    override fun transactionsFlow(): Screen {
        return TransactionsFlowFragment.TransactionsFlowFactory
    }

    override fun transactions(): Screen {
        return TransactionListFragment.Factory
    }

    override fun withdrawalFlow(): Screen {
        return WithdrawalFlowFragment.Screen
    }

    override fun withdrawal(): Screen {
        return WithdrawalFragment.WithdrawalFragmentFactory
    }

    override fun withdrawalHistory(): Screen {
        return WithdrawalHistoryFragment.WithdrawalHistoryFragmentFactory
    }

    override fun withdrawalFields(item: Parcelable): Screen {
        // item must be a ConfigWithdrawalOption, or the cast throws.
        return WithdrawalFieldsFragment.WithdrawalFieldsScreen(item as ConfigWithdrawalOption)
    }

    override fun settingsFlow(): Screen {
        return SettingsFlowFragment.Factory
    }

    override fun feeSettings(): Screen {
        return FeeSettingsFragment.FragmentFactory
    }

    override fun password(): Screen {
        return PasswordFragment.PasswordFragmentFactory
    }

    /**
     * The one constructed factory among the no-argument builders in this range, new on every call.
     */
    override fun settings(): Screen {
        return SettingsFragment.SettingsFragmentFactory()
    }

    override fun address(): Screen {
        return AddressFragment.AddressFragmentFactory
    }

    override fun email(): Screen {
        return EmailFragment.EmailFragmentFactory
    }

    override fun phone(): Screen {
        return PhoneSettingsFragment.PhoneSettingsFragmentFactory
    }

    override fun notifications(): Screen {
        return NotificationsFragment.NotificationsFragmentFactory
    }

    override fun notificationsFlow(): Screen {
        return NotificationsFlowFragment.NotificationsFlowScreen
    }

    override fun notificationDetail(
        notification: Parcelable
    ): Screen {
        // notification must be a NotificationData; any other Parcelable throws here.
        return NotificationDetailFragment.NotificationDetailScreen(notification as NotificationData)
    }

    override fun deleteAccount(): Screen {
        return DeleteAccountFragment.Factory
    }

    override fun resetPassword(): Screen {
        return ResetPasswordFragment.ResetPasswordFragmentFactory
    }

    override fun localization(): Screen {
        return LocalizationFragment.LocalizationFragmentFactory
    }


    override fun faq(): Screen {
        return FaqFragment.FaqFragmentFactory
    }


    override fun termsOfService(): Screen {
        return TermsOfServiceFragment.Screen
    }

    override fun obvaLor(): Screen {
        return ObvaLorFragment.ObvaLorFragmentFactory
    }

    override fun obvaLorFlow(): Screen {
        return ObvaLorFlowFragment.Factory
    }
    /**
     * username and amount are passed on as the given strings, with no parsing or checks here.
     */
    override fun sendPayment(username:String, amount:String): Screen {
        return SendPaymentFragment.SendPaymentFragmentFactory(username, amount)
    }

    /**
     * Builds a new SuccessSentFragmentFactory on each call, unlike the referenced objects just
     * above.
     */
    override fun sendPaymentAssurance(): Screen {
        return SuccessSentFragment.SuccessSentFragmentFactory()
    }

    /**
     * This and askSuccess narrow their return types to the concrete screen classes and take the
     * same AskSureModel type.
     */
    override fun askSure(askSureModel: AskSureModel) : AskSureFragment.AskSureScreen {
        return AskSureFragment.AskSureScreen(askSureModel)
    }
    override fun askSuccess(askSureModel: AskSureModel) : AskSuccessFragment.AskSuccessScreen {
        return AskSuccessFragment.AskSuccessScreen(askSureModel)
    }

    /**
     * verificationStatus may be null; the nullable cast passes null through, while any non-null
     * value other than a VerificationStatus throws ClassCastException.
     */
    override fun obvaLorVerified(
        verificationStatus: Serializable?
    ): Screen {
        return ObvaLorVerifiedFragment.ObvaLorVerifiedScreen(verificationStatus as VerificationStatus?)
    }

}

/*
 * Declares one factory method for each navigation destination, and each method returns a Cicerone
 * Screen that a router can navigate to. Callers depend only on this contract, while an
 * implementation decides which concrete screen each method builds. Arguments are typed as strings,
 * Parcelable, Serializable or lists of Parcelable, which keeps most feature model types out of
 * this interface.
 */
package me.obvalor.core.navigation

import android.os.Parcelable
import java.io.Serializable
import me.obvalor.core.domain.AskSureModel
import ru.terrakok.cicerone.Screen

interface Screens {
    fun authFlow(): Screen
    fun authWelcome(): Screen
    fun authLogin(): Screen
    fun authRegistration(): Screen
    fun resetPassword(): Screen
    fun obvaLor(): Screen
    fun obvaLorFlow(): Screen
    fun settingsFlow(): Screen
    fun settings(): Screen
    fun deleteAccount(): Screen
    fun localization(): Screen
    fun withdrawal(): Screen
    fun withdrawalFlow(): Screen
    fun transactionsFlow(): Screen
    fun transactions(): Screen
    fun address(): Screen
    fun email(): Screen
    fun password(): Screen
    fun phone(): Screen
    fun termsOfService(): Screen
    fun privacyPolicy(): Screen
    /**
     * Takes the same AskSureModel type as askSuccess below.
     */
    fun askSure(askSureModel: AskSureModel): Screen
    fun mainFlow(): Screen
    fun faq(): Screen
    fun contactSupport(): Screen
    /**
     * Both parameters default to empty strings, so sendPayment() can be called without a prefilled
     * username or amount.
     */
    fun sendPayment(username: String = "",amount: String = ""): Screen
    fun sendPaymentAssurance(): Screen
    fun requestPayment(): Screen
    fun requestPaymentHistory(): Screen
    fun withdrawalFields(item: Parcelable): Screen
    fun withdrawalHistory(): Screen
    fun feeSettings(): Screen
    fun termsOfUse(): Screen
    fun myPaymentLinks(): Screen
    /**
     * The same refId parameter also appears on the requesting-payment flow, crypto and gift-card
     * methods.
     */
    fun requestingPaymentMain(refId: String): Screen
    fun requestingPaymentAllCrypto(
        item: Parcelable,
        requesterInfo: Parcelable,
        refId: String
    ): Screen

    fun payWebsite(): Screen
    fun requestingPaymentAllGiftCards(
        requesterInfo: Parcelable,
        refId: String
    ): Screen

    fun acceptPaymentInPersonSelectedGiftCard(type: String): Screen
    fun acceptPaymentInPersonSelectedCrypto(type: String): Screen
    fun loadBalanceAndAcceptPayment(
        screenType: Serializable
    ): Screen

    /**
     * Here items, pendingList and pendingTitle are non-null, unlike the gift-card variant below.
     */
    fun loadBalanceAndAcceptPaymentAllCrypto(
        screenType: Serializable,
        items: List<Parcelable>,
        pendingList: List<Parcelable>,
        pendingTitle: String
    ): Screen

    /**
     * All three content parameters are nullable, so an implementation must cope with a missing
     * list or title.
     */
    fun loadBalanceAndAcceptPaymentAllGiftCards(
        screenType: Serializable,
        items: List<Parcelable>?,
        pendingList: List<Parcelable>?,
        pendingTitle: String?
    ): Screen

    fun loadBalanceSelectedCryptoCurrency(type: String): Screen
    fun loadBalanceSelectedGiftCard(type: String): Screen
    fun requestDetailed(data: Parcelable): Screen
    fun requestingPaymentFlow(refId: String): Screen
    fun requestingPaymentSelectedCrypto(
        type: String,
        requesterInfo: Parcelable,
        refId: String
    ): Screen

    fun requestingPaymentSelectedGiftCard(
        type: String,
        requesterInfo: Parcelable,
        refId: String
    ): Screen

    fun requestingPaymentSelectedBalance(
        item: Parcelable,
        requesterInfo: Parcelable
    ): Screen

    fun notifications(): Screen
    fun notificationsFlow(): Screen
    fun notificationDetail(
        notification: Parcelable,
    ): Screen
    fun askSuccess(askSureModel: AskSureModel): Screen
    /**
     * status is nullable, so implementations must handle a null value.
     */
    fun obvaLorVerified(status: Serializable?): Screen
}

/*
 * Holds the app-wide settings that Moshi builds from JSON, with @Json names mapping snake_case
 * keys such as locale_list onto camelCase properties. Nested types carry locales, status colors,
 * notification and request status and type lists, withdrawal and transaction settings, and time
 * zone and date format choices.
 */
package me.obvalor.core.filter

import com.squareup.moshi.Json
import me.obvalor.core.languageTimezone.DateFormat
import me.obvalor.core.languageTimezone.DynamicLabel

data class Config(
    @Json(name = "current_locale")
    val currentLocale: String,
    @Json(name = "status_colors")
    val statusColors: Map<String, String>,
    @Json(name = "locale_list")
    val localList: List<ConfigLocale>,
    @Json(name = "label_list")
    val labelList: Map<String, String>,
    @Json(name = "faq_list")
    val faqList: List<ContentFaqDetail>,
    @Json(name = "page_list")
    val pageList: List<ContentPageDetail>,
    @Json(name = "withdrawal_types")
    val withdrawalTypes: ConfigWithdrawal,
    @Json(name = "withdrawal_options")
    val withdrawalOptions: List<ConfigWithdrawalOption>,
    @Json(name = "txn_types")
    val transactionsTypes: ConfigTransaction,
    @Json(name = "request_types")
    val requestTypes: ConfigRequest,
    @Json(name = "notification_types")
    val notificationTypes: ConfigNotification,
    @Json(name = "confirmation_images")
    val confirmationImages: ConfirmationImages,
    val timer: Long,
    @Json(name = "pin_timeout")
    val pinTime: Int,
    @Json(name = "deposit_bonus")
    val depositBonus: Int? = null,
    val timezones: List<DynamicLabel>,
    val dateformats: List<DateFormat>
)

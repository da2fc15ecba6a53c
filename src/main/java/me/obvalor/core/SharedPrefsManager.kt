/*
 * Keeps the app's settings and cached user data in one private SharedPreferences file. Balances,
 * tokens, locale and date format are stored as plain values, while the account, config and time
 * zone are stored as Moshi JSON and decoded again on every read. Some keys are also exposed as
 * LiveData. An in-memory label map is filled only by saveConfig, so getLabel returns its key
 * unchanged until saveConfig has run in this instance. AccountManager supplies the current token
 * and last-visit time for the token-registration and PIN checks.
 */
package me.obvalor.core

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.squareup.moshi.Moshi
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Account
import me.obvalor.core.filter.Config
import me.obvalor.core.languageTimezone.DateFormat
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.core.preferences.SharedPreferenceLiveData
import me.obvalor.core.preferences.intLiveData
import me.obvalor.core.preferences.stringLiveData
import timber.log.Timber

class SharedPrefsManager(context: Context, private val moshi: Moshi) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("gp_shared_preferences_manager", Context.MODE_PRIVATE)

    /**
     * Supplies the current token, which forms part of the registration key, and the last-visit
     * time used by isShowPinCode.
     */
    private val accountManager = AccountManager(context)

    private val KEY_FILTER = "key_filter"
    private val KEY_BALANCE = "key_balance"
    private val KEY_PENDING_BALANCE = "key_pending_balance"
    private val KEY_SEND_BALANCE = "key_send_balance"
    private val KEY_SEND_PENDING_BALANCE = "key_send_pending_balance"
    private val KEY_FIREBASE_ID = "key_firebaseId"
    private val GP_CURRENT_LOCALE = "key_current_locale"
    private val GP_CURRENT_TIME_ZONE = "key_current_time_zone"
    private val GP_CURRENT_DATE_FORMAT = "key_current_date_format"

    /**
     * Created eagerly on the public NOTIFICATIONS_UNREAD key, so every write made through
     * updateNotificationsCount reaches its observers.
     */
    val unreadMessages: SharedPreferenceLiveData<Int> =
        preferences.intLiveData(NOTIFICATIONS_UNREAD, 0)

    /**
     * Created lazily on first access, and it reflects every write made through the mainBalance
     * setter.
     */
    val mainBalanceLive: SharedPreferenceLiveData<String> by lazy {
        preferences.stringLiveData(KEY_BALANCE, "")
    }
    val pendingBalanceLive: SharedPreferenceLiveData<String> by lazy {
        preferences.stringLiveData(KEY_PENDING_BALANCE, "")
    }

    /**
     * Each call builds a new LiveData. When the key is absent, the default empty string fails to
     * parse, which is logged and mapped to null.
     */
    fun accountLive(): LiveData<Account?> =
        preferences.stringLiveData(KEY_ACCOUNT_INFO, "").map {
            try {
                moshi.adapter(Account::class.java).fromJson(it)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }

    /**
     * Held only in memory and never persisted. It is replaced as a whole by each saveConfig call.
     */
    private val labelMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Resets only the main balance to empty and the unread count to 0. The account, config, other
     * balances and flags keep their values.
     */
    fun clear() {
        preferences.edit {
            mainBalance = ""
            updateNotificationsCount(0)
        }
    }

    val account: Account?
        get() {
            val str = preferences.getString(KEY_ACCOUNT_INFO, null)
            return try {
                // When the key is absent, the null assertion throws inside the try block, so a
                // missing account is logged and read as null just like malformed JSON.
                moshi.adapter(Account::class.java).fromJson(str!!)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }

    /**
     * Scans the config's statusColors for a key equal to status. If there is no config or no
     * matching key, it returns white, so for example an unknown status gives "#FFFFFF".
     */
    fun getColorByStatus(status: String): String {
        config?.let { config ->
            if (config.statusColors.isNotEmpty()) {
                for ((key, value) in config.statusColors) {
                    if (key == status) {
                        return value
                    }
                }
            }
        }
        return DEFAULT_COLOR
    }

    /**
     * Decoded from JSON on every read, including the indirect reads made by getColorByStatus,
     * dateFormat, timeZone and isShowPinCode. A parse failure here is not caught and reaches the
     * caller.
     */
    val config: Config?
        get() {
            val str = preferences.getString(KEY_FILTER, null)
            return if (str != null) {
                val adapter = moshi.adapter(Config::class.java)
                adapter.fromJson(str)
            } else {
                null
            }
        }

    val currentDateFormat: String?
        get() = preferences.getString(GP_CURRENT_DATE_FORMAT, null)

    val currentLocale: String?
        get() = preferences.getString(GP_CURRENT_LOCALE, null)

    val currentTimeZone: DynamicLabel?
        get() {
            val str = preferences.getString(GP_CURRENT_TIME_ZONE, null)
            return if (str != null) {
                // Unlike account, a malformed stored value yields null without logging.
                try {
                    val adapter = moshi.adapter(DynamicLabel::class.java)
                    adapter.fromJson(str)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }

    val dateFormat: List<DateFormat>?
        get() {
            return config?.dateformats
        }

    val firebaseToken: String?
        get() = preferences.getString(KEY_FIREBASE_ID, null)

    /**
     * Falls back to the key itself, so getLabel("x") returns "x" when the label map has no entry
     * for "x".
     */
    fun getLabel(key: String): String {
        return labelMap[key] ?: key
    }

    var mainBalance: String
        get() = preferences.getString(KEY_BALANCE, "") ?: ""
        set(balance) {
            preferences.edit {
                putString(KEY_BALANCE, balance)
            }
        }

    var pendingBalance: String
        get() = preferences.getString(KEY_PENDING_BALANCE, "") ?: ""
        set(balance) {
            preferences.edit {
                putString(KEY_PENDING_BALANCE, balance)
            }
        }

    var sendBalance: String
        get() = preferences.getString(KEY_SEND_BALANCE, "") ?: ""
        set(balance) {
            preferences.edit {
                putString(KEY_SEND_BALANCE, balance)
            }
        }

    var sendPendingBalance: String
        get() = preferences.getString(KEY_SEND_PENDING_BALANCE, "") ?: ""
        set(balance) {
            preferences.edit {
                putString(KEY_SEND_PENDING_BALANCE, balance)
            }
        }

    var showedPaymentDescription: Boolean
        get() = preferences.getBoolean(SHOWED_PAYMENT_DESCRIPTION, false)
        set(value) {
            preferences.edit {
                putBoolean(SHOWED_PAYMENT_DESCRIPTION, value)
            }
        }

    val timeZone: List<DynamicLabel>?
        get() {
            return config?.timezones
        }

    /**
     * The flag is stored per token, so a new current token reads false until registerToken is
     * called for it.
     */
    fun isRegisteredToken(): Boolean {
        return preferences.getBoolean("register_${accountManager.getCurrentToken()}", false)
    }

    /**
     * pinTime is in seconds and is converted to milliseconds. For example, with pinTime 300 the
     * PIN is due once 300000 ms have passed since the last visit. Without a config, the threshold
     * is 60 seconds.
     */
    fun isShowPinCode(): Boolean {
        config?.let {
            return System.currentTimeMillis() >= accountManager.getLastVisit() + it.pinTime * 1000
        } ?: accountManager.let {
            return System.currentTimeMillis() >= it.getLastVisit() + 60 * 1000
        }
    }

    fun registerToken(save: Boolean) {
        preferences.edit {
            putBoolean("register_${accountManager.getCurrentToken()}", save)
        }
    }

    fun saveAccount(account: Account) {
        preferences.edit {
            putString(KEY_ACCOUNT_INFO, moshi.adapter(Account::class.java).toJson(account))
        }
    }

    fun saveConfig(config: Config) {
        val json = moshi.adapter(Config::class.java).toJson(config)
        // Uses a synchronous commit, so the JSON is written before the label map is rebuilt.
        preferences.edit(commit = true) {
            putString(KEY_FILTER, json)
        }
        labelMap.clear()
        // A null labelList clears every label, and getLabel then echoes its keys.
        labelMap.putAll(config.labelList ?: mapOf())
    }

    fun saveFirebaseToken(token: String) {
        preferences.edit {
            putString(KEY_FIREBASE_ID, token)
        }
    }

    fun setCurrentDateFormat(date: String) {
        preferences.edit {
            putString(GP_CURRENT_DATE_FORMAT, date)
        }
    }

    fun setCurrentLocale(locale: String) {
        preferences.edit {
            putString(GP_CURRENT_LOCALE, locale)
        }
    }

    fun setCurrentTimeZone(timeZone: DynamicLabel) {
        val json = moshi.adapter(DynamicLabel::class.java).toJson(timeZone)
        preferences.edit {
            putString(GP_CURRENT_TIME_ZONE, json)
        }
    }

    /**
     * Returns the flag as it was before any change. For example, the first call with change = true
     * returns false, and later calls return true. Each option has its own key.
     */
    fun showedWithdrawalDescription(option: String, change: Boolean? = null): Boolean {
        val result = preferences.getBoolean(SHOWED_WITHDRAWAL_DESCRIPTION + option, false)
        change?.let {
            preferences.edit { putBoolean(SHOWED_WITHDRAWAL_DESCRIPTION + option, it) }
        }
        return result
    }

    fun updateNotificationsCount(messageCount: Int) {
        preferences.edit {
            putInt(NOTIFICATIONS_UNREAD, messageCount)
        }
    }

    companion object {
        private const val WHITE = "#FFFFFF"
        private const val KEY_ACCOUNT_INFO = "key_account_info"
        const val NOTIFICATIONS_UNREAD = "notifications_unread"
        private const val SHOWED_PAYMENT_DESCRIPTION = "showed_payment_description"
        /**
         * The option string is appended to this prefix to form each per-option key.
         */
        private const val SHOWED_WITHDRAWAL_DESCRIPTION = "showed_withdrawal_description_"
        private const val DEFAULT_COLOR = WHITE
    }
}

/*
 * Loads and saves the user's locale, date format and time zone. Option lists and current choices
 * are read from SharedPrefsManager into LiveData, and each public load method sets its list before
 * its current value, so observers have the options when the selection arrives. setLocalization
 * sends the three choices through the repository and writes them back to preferences only when the
 * call succeeds, then emits the server message; on failure it sets the error state and hands the
 * result to the base handler.
 */
package me.obvalor.settings.ui.languageTimeZone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.filter.Config
import me.obvalor.core.filter.ConfigLocale
import me.obvalor.core.languageTimezone.DateFormat
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.settings.repository.SettingsRepository
import timber.log.Timber

class LocalizationViewModel(
    private val repository: SettingsRepository,
    val sharedPrefsManager: SharedPrefsManager
) : BaseViewModel() {

    private val localesState = MutableLiveData<List<ConfigLocale>?>()
    val locales: LiveData<List<ConfigLocale>?>
        get() = localesState

    private val localeState = MutableLiveData<String?>()
    val locale: LiveData<String?>
        get() = localeState

    private val dateFormatsState = MutableLiveData<List<DateFormat>>()
    val dateFormats: LiveData<List<DateFormat>>
        get() = dateFormatsState

    private val dateFormatState = MutableLiveData<String>()
    val dateFormat: LiveData<String>
        get() = dateFormatState

    private val timeZonesState = MutableLiveData<List<DynamicLabel>?>()
    val timeZones: LiveData<List<DynamicLabel>?>
        get() = timeZonesState

    private val timeZoneState = MutableLiveData<String>()
    val timeZone: LiveData<String>
        get() = timeZoneState

    private val messageEvent = SingleLiveEvent<String>()
    val successMessage: SingleLiveEvent<String>
        get() = messageEvent

    private fun loadDateFormat() {
        dateFormatState.setValue(sharedPrefsManager.currentDateFormat)
    }

    private fun loadLocale() {
        // A locale the user saved wins; the config's currentLocale is used only when none is
        // saved, and both can be null.
        var locale: String? = sharedPrefsManager.currentLocale
        if (locale == null) {
            val config: Config? = sharedPrefsManager.config
            locale = config?.currentLocale
        }
        localeState.setValue(locale)
    }

    private fun loadTimeZone() {
        val currentTimeZone = sharedPrefsManager.currentTimeZone
        // Without a saved zone the shown label is UTC, the same label setLocalization saves when
        // no loaded zone matches.
        timeZoneState.setValue(currentTimeZone?.label ?: "(UTC+00:00) UTC")
    }

    fun loadDateFormats() {
        dateFormatsState.setValue(sharedPrefsManager.dateFormat)
        loadDateFormat()
    }

    fun loadLocales() {
        // If reading the config throws, the error is only logged, the previous list stays, and the
        // current locale is still loaded.
        try {
            val config: Config? = sharedPrefsManager.config
            localesState.setValue(config?.localList)
        } catch (e: Exception) {
            Timber.d(e.localizedMessage)
        }
        loadLocale()
    }

    fun loadTimeZones() {
        timeZonesState.setValue(sharedPrefsManager.timeZone)
        loadTimeZone()
    }

    fun setLocalization(newLocale: String, newDateFormat: String, newTimeZone: DynamicLabel) {
        launch {
            // LOADING is set before the request; each result branch below replaces it with DATA or
            // ERROR.
            _state.setValue(me.obvalor.core.State.LOADING)
            // Falls back to UTC when the chosen zone is not among the loaded ones
            var timeZone: String = ""
            var savedLabel: DynamicLabel = DynamicLabel("(UTC+00:00) UTC", "UTC")
            // Matching uses equality against the loaded list. If the chosen label is in it, its
            // value is sent and the label saved; otherwise the initial values above are kept,
            // including when no list has been loaded.
            timeZones.value?.forEach { tz ->
                if( newTimeZone == tz){
                    timeZone = newTimeZone.value
                    savedLabel = newTimeZone
                }
            }
                val result = repository.setLocalization(
                    mapOf("locale" to newLocale, "dateformat" to newDateFormat, "timezone" to timeZone)
                )
            when (result) {
                is Success -> {
                    // Preferences change only after success, so a failed request leaves the
                    // previous settings in place.
                    with(sharedPrefsManager) {
                        setCurrentLocale(newLocale)
                        setCurrentDateFormat(newDateFormat)
                        setCurrentTimeZone(savedLabel)
                    }
                    _state.value = me.obvalor.core.State.DATA
                    messageEvent.value = result.data.message
                }
                is Failure -> {
                    _state.value = me.obvalor.core.State.ERROR
                    handle(result, HandleType.FAILURE)
                }
            }
        }
    }
}

package me.obvalor.settings.ui.languageTimeZone

import androidx.lifecycle.LiveData
import androidx.lifecycle.s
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

class LocalizationViewModel(
    private val repository: SettingsRepository,
    val sharedPrefsManager: SharedPrefsManager
) : BaseViewModel() {

    private val localesState = s<List<ConfigLocale?>?>()
    val locales: LiveData<List<ConfigLocale?>?>
        get() = localesState

    private val localeState = s<String?>()
    val locale: LiveData<String?>
        get() = localeState

    private val dateFormatsState = s<List<DateFormat>>()
    val dateFormats: LiveData<List<DateFormat>>
        get() = dateFormatsState

    private val dateFormatState = s<String>()
    val dateFormat: LiveData<String>
        get() = dateFormatState

    private val timeZonesState = s<List<DynamicLabel?>?>()
    val timeZones: LiveData<List<DynamicLabel?>?>
        get() = timeZonesState

    private val timeZoneState = s<String>()
    val timeZone: LiveData<String>
        get() = timeZoneState

    private val messageEvent = SingleLiveEvent<String>()
    val message3: SingleLiveEvent<String>
        get() = messageEvent

    private fun loadDateFormat() {
        dateFormatState.setValue(sharedPrefsManager.getCurrentDateFormat())
    }

    private fun loadLocale() {
        // Prefers the locale the user saved and falls back to the config's current locale. It may
        // publish null when neither exists.
        var locale: String? = sharedPrefsManager.getCurrentLocale()
        if (locale == null) {
            val config: Config? = sharedPrefsManager.getConfig()
            locale = config?.getCurrentLocale()
        }
        localeState.setValue(locale)
    }

    private fun loadTimeZone() {
        val currentTimeZone = sharedPrefsManager.getCurrentTimeZone()
        // Without a saved zone the UTC label is shown, the same one setLocalization saves when
        // nothing matches.
        timeZoneState.setValue(currentTimeZone?.label ?: "(UTC+00:00) UTC")
    }

    fun loadDateFormats() {
        dateFormatsState.setValue(sharedPrefsManager.getDateFormat())
        // The list is published before the current selection, so an observer of both sees the
        // options first.
        loadDateFormat()
    }

    fun loadLocales() {
        // Any exception while reading the config is caught here, so loadLocale below still runs.
        try {
            val config: Config? = sharedPrefsManager.getConfig()
            localesState.setValue(config?.getLocalList())
        } catch (e: Exception) {
            m.a.a.b(e.localizedMessage)
        }
        loadLocale()
    }

    fun loadTimeZones() {
        timeZonesState.setValue(sharedPrefsManager.getTimeZone())
        loadTimeZone()
    }

    fun setLocalization(newLocale: String, newDateFormat: String, newTimeZone: DynamicLabel) {
        launch {
            // LOADING is set before the request, and DATA or ERROR replaces it once the result
            // arrives.
            _state.setValue(me.obvalor.core.State.LOADING)
            // Falls back to UTC when the chosen zone is not among the loaded ones
            var timeZone: String = ""
            var savedLabel: DynamicLabel = DynamicLabel("(UTC+00:00) UTC", "UTC")
            // Matching uses equality against the loaded list. With no match, or no list yet, the
            // request sends an empty timezone while the UTC label is saved locally.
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
                    // Preferences change only on Success, so a Failure leaves the previous choices
                    // in place.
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

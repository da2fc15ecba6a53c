/*
 * Turns one SharedPreferences key into LiveData. Subclasses read the typed value through
 * getValueFromPreferences. The base class calls it on activation and again on each change of the
 * key while observers are active. intLiveData and stringLiveData build the int and string
 * variants.
 */
package me.obvalor.core.preferences

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * A preference value as LiveData: it reads the stored value when it becomes active and follows
 * every later change of its key.
 */
abstract class SharedPreferenceLiveData<T>(
    protected val sharedPrefs: SharedPreferences,
    private val key: String,
    private val defValue: T
) : LiveData<T>() {

    /**
     * Kept in a field, so onInactive unregisters the same listener instance that onActive
     * registered.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) value = getValueFromPreferences(key, defValue)
    }

    abstract fun getValueFromPreferences(key: String, defValue: T): T

    override fun onActive() {
        super.onActive()
        // The value is read again on every activation, so observers get changes made while nothing
        // was listening.
        value = getValueFromPreferences(key, defValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }
}

/**
 * Returns the base type, so callers see only the LiveData API.
 */
fun SharedPreferences.intLiveData(key: String, defValue: Int): SharedPreferenceLiveData<Int> =
    SharedPreferenceIntLiveData(this, key, defValue)

fun SharedPreferences.stringLiveData(key: String, defValue: String): SharedPreferenceLiveData<String> =
    SharedPreferenceStringLiveData(this, key, defValue)

/*
 * Reads an integer preference for the shared LiveData base by delegating to
 * SharedPreferences.getInt with the caller's default.
 */
package me.obvalor.core.preferences

import android.content.SharedPreferences

class SharedPreferenceIntLiveData constructor(
    sharedPrefs: SharedPreferences,
    key: String,
    defValue: Int
) : SharedPreferenceLiveData<Int>(sharedPrefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Int): Int {
        return sharedPrefs.getInt(key, defValue)
    }

}

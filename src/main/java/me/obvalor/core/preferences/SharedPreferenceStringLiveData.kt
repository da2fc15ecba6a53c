/*
 * Reads a string preference for the shared LiveData base, falling back to the given default when
 * the key is missing or stored as null.
 */
package me.obvalor.core.preferences

import android.content.SharedPreferences

class SharedPreferenceStringLiveData constructor(
    sharedPrefs: SharedPreferences,
    key: String,
    defValue: String
) : SharedPreferenceLiveData<String>(sharedPrefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: String): String {
        // getString is nullable because a null can be stored under the key, so the elvis operator
        // keeps this result non-null.
        return sharedPrefs.getString(key, defValue) ?: defValue
    }

}

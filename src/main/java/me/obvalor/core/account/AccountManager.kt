/*
 * Keeps session data for the account in a private SharedPreferences file named "store": the token,
 * the device uid, the pin code, the user name, the last-visit time, two flags and the app version.
 * The string getters fall back to an empty string when a key is absent, and only getPinCode
 * returns null. logout wipes every key except the device uid and cancels all notifications. exit
 * does the same and then relaunches the app in a fresh process.
 */
package me.obvalor.core.account

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import androidx.core.content.edit
import timber.log.Timber

class AccountManager(val context: Context) {

    private val preferences = context.getSharedPreferences("store", Context.MODE_PRIVATE)

    private val KEY_PIN_CODE = "pin_code_key"

    private val KEY_USERNAME = "key_username"

    private val KEY_USER_LAST_VISIT = "key_user_last_visit"

    private val KEY_PIN_CODE_BIOMETRIC_DATA = "pin_code_key_biometric_data"

    private val KEY_USER_ADDRESS = "key_user_address"

    private val KEY_APP_VERSION = "key_app_version"

    private val notificationManagerLazy by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }

    private val notificationManager get() = notificationManagerLazy

    private fun restartApplication() {
        val packageManager: PackageManager = context.packageManager
        // Throws NullPointerException if the package has no launcher activity.
        val intent: Intent = packageManager.getLaunchIntentForPackage(context.packageName)!!
        val componentName = intent.component
        // Clears the existing task and starts the launcher activity as its new root; killing this
        // process afterwards means the app restarts with no in-memory state.
        val mainIntent: Intent = Intent.makeRestartActivityTask(componentName)
        context.startActivity(mainIntent)
        Process.killProcess(Process.myPid())
    }

    fun addDeviceUid(uid: String) {
        Timber.d("Loaded device uid: $uid")
        preferences.edit {
            putString("device_uid", uid)
        }
    }

    fun addToken(token: String?) {
        // commit = true writes synchronously, so the token is on disk before this returns, whereas
        // the other setters use asynchronous apply. Passing null removes the key, so
        // getCurrentToken then returns "".
        preferences.edit(commit = true) {
            putString("token", token)
        }
    }

    fun exit() {
        logout()
        restartApplication()
    }

    fun getCurrentAppVersion(): String {
        return preferences.getString(KEY_APP_VERSION, "")!!
    }

    fun getCurrentToken(): String {
        return preferences.getString("token", "")!!
    }

    fun getDeviceUid(): String {
        return preferences.getString("device_uid", "")!!
    }

    fun getEnablePinCodeBiometricData(): Boolean {
        return preferences.getBoolean(KEY_PIN_CODE_BIOMETRIC_DATA, false)
    }

    fun getHasUserAddress(): Boolean {
        return preferences.getBoolean(KEY_USER_ADDRESS, false)
    }

    fun getLastVisit(): Long {
        return preferences.getLong(KEY_USER_LAST_VISIT, 0)
    }

    /**
     * Returns null both when no pin was ever saved and after savePinCode(null), which removes the
     * key.
     */
    fun getPinCode(): String? {
        return preferences.getString(KEY_PIN_CODE, null)
    }

    fun getUserName(): String {
        return preferences.getString(KEY_USERNAME, "")!!
    }

    fun logout() {
        // The device uid is kept across logouts
        val uid = getDeviceUid()
        // clear() in an editor is applied before its puts, whatever their order, so the re-added
        // uid survives the wipe. The write is synchronous so that restartApplication does not kill
        // the process before it lands.
        preferences.edit(commit = true) {
            clear()
            putString("device_uid", uid)
        }
        notificationManager?.cancelAll()
        // Writes the same uid once more, asynchronously, and logs it.
        addDeviceUid(uid)
    }

    fun saveAppVersion(version: String) {
        preferences.edit { putString(KEY_APP_VERSION, version) }
    }

    /**
     * Null means now, in epoch milliseconds; for example saveLastVisit() stores
     * System.currentTimeMillis().
     */
    fun saveLastVisit(time: Long? = null) {
        preferences.edit { putLong(KEY_USER_LAST_VISIT, time ?: System.currentTimeMillis()) }
    }

    fun savePinCode(pinCode: String?) {
        preferences.edit { putString(KEY_PIN_CODE, pinCode) }
    }

    fun saveUserName(username: String) {
        preferences.edit { putString(KEY_USERNAME, username) }
    }

    fun setPinCodeBiometricData(show: Boolean) {
        preferences.edit { putBoolean(KEY_PIN_CODE_BIOMETRIC_DATA, show) }
    }

    fun setUserAddress(hasAddress: Boolean) {
        preferences.edit { putBoolean(KEY_USER_ADDRESS, hasAddress) }
    }
}

/*
 * Sends the saved push token to the backend and stores in shared preferences whether registration
 * succeeded, returning Success or a mapped Failure.
 */
package me.obvalor.notification

import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.Success
import me.obvalor.network.ApiService
import me.obvalor.network.NetworkErrorMapper

class FirebaseRepository(
    private val apiService: ApiService,
    private val sharedPrefsManager: SharedPrefsManager
) {

    suspend fun registerDeviceToken(): Result<Unit, Exception> {
        return try {
            val token = sharedPrefsManager.firebaseToken
            // A missing token is thrown so it follows the catch path: the flag is set to false and
            // the error is mapped to a Failure.
            if (token != null) {
                apiService.updateDeviceToken(mapOf("device_token" to token))
                sharedPrefsManager.registerToken(true)

                Success(Unit)
            } else
                throw NullPointerException()
        } catch (e: Exception) {
            sharedPrefsManager.registerToken(false)
            Failure(NetworkErrorMapper.toDomainError(e))
        }
    }

}

/*
 * Wraps the authentication calls of ApiService so that callers get a Result instead of an
 * exception. Each public suspend method builds a parameter map (or an agent string), awaits the
 * service and returns Success. Login, setPassword and createDeviceUid first save the returned
 * token or device uid in AccountManager. Any exception thrown along the way, including one from
 * AccountManager, is caught and passed to toFailure, which turns it into a Failure or one of the
 * typed outcomes.
 */
package me.obvalor.auth.data

import android.content.Context
import android.os.Build
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.AuthResponse
import me.obvalor.model.DeviceUid
import me.obvalor.model.RegisterResponse
import me.obvalor.network.ApiError
import me.obvalor.network.ApiService
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import retrofit2.HttpException
import timber.log.Timber

class AuthRepository(
    context: Context,
    private val accountManager: AccountManager,
    private val apiService: ApiService
) {

    private fun serverErrorMessage() = "messages.error-on-server".getLabel

    private fun genericErrorMessage() = "messages.error".getLabel


    /**
     * Chooses the outcome by exception type. An unknown host gives the server error label. An
     * HttpException gives the message from its JSON error body. The network exceptions pass their
     * messageResponse into the matching Error, Warning, UpdateAppError, LegalReasonsError or
     * ServerDownError. Anything else gives the generic label. The declared return type requires
     * each of those types to be a Failure<String>.
     */
    private fun toFailure(error: Throwable): Failure<String> =
        when (error) {
            is UnknownHostException -> Failure(serverErrorMessage())
            is HttpException -> Failure(
                error.response()?.let {
                    try {
                        // A new Moshi adapter is built on every HTTP failure, and the error body
                        // is parsed as ApiError.
                        val jsonAdapter = Moshi.Builder().build().adapter(ApiError::class.java)
                        val apiError =
                            jsonAdapter.fromJson(error.response()?.errorBody()?.string() ?: "{}")
                        // Gives an empty message when parsing yields null or the ApiError has no
                        // message.
                        return@let apiError?.message ?: ""
                    } catch (e: Exception) {
                        // an unreadable error body falls back to an empty message
                    }
                    // Reached only when reading or parsing the body threw.
                    return@let ""
                } ?: ""
            )
            is ErrorException -> Error(error.messageResponse)
            is WarningException -> Warning(error.messageResponse)
            is UpdateAppException -> UpdateAppError(error.messageResponse)
            is UnavailableForLegalReasonsException -> LegalReasonsError(error.messageResponse)
            is ServiceDownException -> ServerDownError(error.messageResponse)
            else -> Failure(genericErrorMessage())
        }

    suspend fun createDeviceUid(): Result<DeviceUid, String> =
        try {
            // Identifies the device to the server by its brand and model, with the device type
            // fixed to ANDROID.
            val agent =
                "brand=" + Build.BRAND + ", model=" + Build.MODEL + " , deviceType = " + "ANDROID"
            val responseDeviceUid = apiService.createDeviceUid(agent)
            Timber.d("responseDeviceUid: ${responseDeviceUid.device_uid}")
            // The uid is stored before Success is built. If storing it throws, the whole call
            // returns a Failure even though the server already issued the uid.
            accountManager.addDeviceUid(responseDeviceUid.device_uid)
            Success(responseDeviceUid)
        }catch (e: Exception){
            toFailure(e)
        }


    suspend fun login(
        email: String,
        phone: String,
        username: String,
        password: String
    ): Result<AuthResponse, String> = try {
        val params = mapOf(
            "email" to email,
            "phone" to phone,
            "username" to username,
            "password" to password,
        )
        val result = apiService.login(params)
        // The token is kept only after the server call succeeds. A failed login leaves the stored
        // token untouched.
        accountManager.addToken(result.token)
        Success(result)
    } catch (e: Exception) {
        toFailure(e)
    }



    suspend fun verify(
        contact: String,
        code: String,
        token: String
    ): Result<AuthResponse, String> = try {
        val params = mapOf(
            "contact" to contact,
            "verify_code" to code,
            "verify_token" to token,
        )
        // Unlike login and setPassword, verify stores nothing in AccountManager. The caller
        // receives the AuthResponse as is.
        val result = apiService.verify(params)
        Success(result)
    } catch (e: Exception) {
        toFailure(e)
    }



    suspend fun setPassword(
        memberUid: String,
        passwordToken: String,
        passwordInput: String
    ): Result<AuthResponse, String> = try {
        val params = mapOf(
            "member_uid" to memberUid,
            "password_token" to passwordToken,
            "password" to passwordInput
        )
        val response = apiService.setPassword(params)
        // Saves the token returned after the password is set, the same way login does.
        accountManager.addToken(response.token)
        Success(response)
    } catch (e: Exception) {
        toFailure(e)
    }


    suspend fun registerEmail(email: String): Result<RegisterResponse, String> = try {
        // Email and phone registration call the same endpoint. Only the single key in the map
        // differs.
        val params = mapOf(
            "email" to email
        )
        val result = apiService.register(params)
        Success(result)
    } catch (e: Exception) {
        toFailure(e)
    }

    suspend fun registerPhone(phone: String): Result<RegisterResponse, String> = try {
        val params = mapOf(
            "phone" to phone
        )
        val result = apiService.register(params)
        Success(result)
    } catch (e: Exception) {
        toFailure(e)
    }


    suspend fun resetPasswordEmail(email: String): Result<RegisterResponse, String> = try {
        val params = mapOf(
            "email" to email
        )
        // Both password reset methods share one endpoint and differ only in whether the map key is
        // email or phone.
        val result = apiService.resetPassword(params)
        Success(result)
    } catch (e: Exception) {
        toFailure(e)
    }

    suspend fun resetPasswordPhone(phone: String): Result<RegisterResponse, String> = try {
        val params = mapOf(
            "phone" to phone
        )
        val result = apiService.resetPassword(params)
        Success(result)
    } catch (e: Exception) {
        toFailure(e)
    }
}

/*
 * Sends the logout request and turns any exception into a typed failure result instead of
 * throwing. toFailure maps an unknown host to the server-error label. An HTTP error becomes the
 * message parsed from its JSON error body, and each network exception type becomes its matching
 * domain error carrying that exception's message. Anything else becomes the generic error label.
 */
package me.obvalor.pincode

import android.content.Context
import com.squareup.moshi.Moshi
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.labelManager.getLabel
import me.obvalor.network.ApiError
import me.obvalor.network.ApiService
import retrofit2.HttpException
import java.net.UnknownHostException

class PinCodeRepository(
    context: Context,
    private val apiService: ApiService
) {
    private fun Throwable.toFailure(): Failure<String> {


        // Every branch yields a Failure subtype, including Warning and the update, legal and
        // server-down errors.
        return when (this) {
            is UnknownHostException -> Failure(getServerErrorMessage())
            is HttpException -> {

                // response() may be null; the message then falls through to an empty string.
                val networkError = this.response()



                val message = networkError?.let {
                    // A missing body is parsed as an empty JSON object. Any parse error is
                    // swallowed and gives null, so a non-JSON body cannot throw from here.
                    val errorResponse = try {
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(ApiError::class.java)
                        val errorJsonString = it.errorBody()?.string() ?: "{}"
                        jsonAdapter.fromJson(errorJsonString)
                    } catch (ignored: Exception) {
                        null
                    }
                    // An HTTP error never falls back to the generic label: with no readable
                    // message the Failure carries an empty string.
                    errorResponse?.message ?: ""
                } ?: ""

                Failure(message)

            }
            is me.obvalor.network.exceptions.ErrorException -> me.obvalor.core.domain.Error(this.messageResponse)
            is me.obvalor.network.exceptions.WarningException -> Warning(this.messageResponse)
            is me.obvalor.network.exceptions.UpdateAppException -> UpdateAppError(this.messageResponse)
            is me.obvalor.network.exceptions.UnavailableForLegalReasonsException -> LegalReasonsError(this.messageResponse)
            is me.obvalor.network.exceptions.ServiceDownException ->  ServerDownError(this.messageResponse)
            else -> Failure(getGenericErrorMessage())
        }
    }

    private fun getServerErrorMessage() :String {
        return "messages.error-on-server".getLabel
    }

    private fun getGenericErrorMessage() :String {
        return "messages.error".getLabel
    }

   suspend fun logout() :Result<Unit,String> {
        return try {
            apiService.logOut()
            Success(Unit)
        } catch (e: Exception) {
            // Every Exception is converted and none is rethrown, so callers only inspect the
            // Result.
            e.toFailure()
        }
    }
}

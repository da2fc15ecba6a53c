/*
 * Wraps three ApiService calls for transactions and account data in suspend functions that return
 * a Result instead of throwing. Each call wraps its response in Success, rethrows
 * CancellationException so coroutine cancellation still propagates, and sends any other Exception
 * through the private toFailure mapper. toFailure turns network exceptions and the app's own
 * exception types into Failure or the matching domain error, using parseApiError for HTTP error
 * bodies and label lookups for fallback messages. fetchAccountInfo also stores the fetched account
 * through the preferences manager before returning it.
 */
package me.obvalor.transaction.repository

import android.content.Context
import com.squareup.moshi.Moshi
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.domain.Account
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.CheckNewResponse
import me.obvalor.model.CheckNewTransactionsRequest
import me.obvalor.model.PaginationModelFilter
import me.obvalor.model.TransactionData
import me.obvalor.network.ApiError
import me.obvalor.network.ApiService
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

class TransactionRepository (
    context: Context,
    private val apiService : ApiService,
    private val prefsManager: SharedPrefsManager
){


    /**
     * Maps a caught exception to a Result error case; any type not listed falls through to a
     * Failure with the generic label message.
     */
    private fun Throwable.toFailure(): Failure<String> {
        return when (this) {
            is UnknownHostException -> Failure(getServerErrorMessage())
            is HttpException -> {
                // If the HttpException has no response, or its body cannot be parsed, apiError is
                // null and the Failure message becomes an empty string.
                val apiError = response()?.let { parseApiError(it) }
                Failure(apiError?.message ?: "")
            }

            is ErrorException -> me.obvalor.core.domain.Error(
                this.messageResponse
            )

            is WarningException -> Warning(
                this.messageResponse
            )

            is UpdateAppException -> UpdateAppError(
                this.messageResponse
            )

            is UnavailableForLegalReasonsException -> LegalReasonsError(
                this.messageResponse
            )

            is ServiceDownException -> ServerDownError(
                this.messageResponse
            )

            else -> Failure(getGenericErrorMessage())
        }
    }

    // Reads the server's error body; yields null if it cannot be parsed
    private fun parseApiError(response: Response<*>): ApiError? {
        return try {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(ApiError::class.java)

            // The error body stream can be read only once, so this is the single read; a missing
            // body is parsed as an empty JSON object.
            val json = response.errorBody()?.string() ?: "{}"
            adapter.fromJson(json)
        } catch (e: Exception) {
            // Malformed JSON or any read error gives null, so the caller uses its fallback message
            // instead of crashing.
            null
        }
    }

    /**
     * Both messages are localized labels looked up by key at call time.
     */
    private fun getServerErrorMessage(): String {
        return "messages.error-on-server".getLabel
    }
    private fun getGenericErrorMessage(): String {
        return "messages.error".getLabel
    }

    suspend fun checkNewTransactions(
        checkNewTransactionsRequest: CheckNewTransactionsRequest
    ): Result<CheckNewResponse, String> {
        // Every Exception except cancellation is returned as a Failure from toFailure instead of
        // being thrown to the caller.
        return try {
            val response = apiService.checkNewTransactions(checkNewTransactionsRequest)
            Success(response)
        } catch (e: CancellationException) {
            // This catch must come before the Exception catch, because CancellationException is
            // itself an Exception and would otherwise be turned into a Failure.
            throw e
        } catch (e: Exception) {
            e.toFailure()
        }
    }

    suspend fun fetchAccountInfo(): Result<Account, String> {
        return try {
            val response = apiService.getAccount()
            // The account is saved before Success is returned; if saving throws, the caller gets a
            // Failure even though the network call succeeded.
            prefsManager.saveAccount(response)
            Success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.toFailure()
        }
    }

    suspend fun transaction(
        body: Map<String, String>
    ): Result<PaginationModelFilter<TransactionData>, String> {
        return try {
            // The body map is forwarded as is, with no checks on its keys or values.
            val response = apiService.transaction(body)
            Success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.toFailure()
        }
    }


}

/*
 * Calls the card-parsing API and wraps the outcome in a Result. A response becomes Success. Any
 * other exception except cancellation goes through toFailure, which returns a Failure whose String
 * payload is the message to show. Typed server exceptions become matching Failure subtypes that
 * carry their messageResponse. HTTP errors are read from the JSON error body in failureFromCode,
 * and unreachable hosts or unexpected errors fall back to label messages.
 */
package me.obvalor.card.ui.scanGiftCard

import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.ScanCardResponse
import me.obvalor.network.ApiError
import me.obvalor.network.ApiService
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import retrofit2.HttpException
import timber.log.Timber

class ScanGiftCardRepository(
    private val apiService: ApiService
) {
    /**
     * Any exception from the call other than coroutine cancellation, not only network or HTTP
     * errors, is returned as a Failure instead of being thrown.
     */
    suspend fun parseCard(giftCardOptions: GiftCardOptions): Result<ScanCardResponse, String> {
        return try {
            val giftCard = apiService.parseCard(giftCardOptions)
            Success(giftCard)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation still propagates; without it, the generic
            // catch below would turn cancellation into a Failure.
            throw e
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    private fun toFailure(e: Throwable): Failure<String> {
        Timber.d(e)
        // The first matching branch wins, so an exception that fits several of these types takes
        // the earliest one listed.
        return when (e) {
            is UnknownHostException -> {
                Failure(serverErrorMessage())
            }
            is HttpException -> {
                failureFromCode(e)
            }
            is UpdateAppException -> {
                UpdateAppError(e.messageResponse)
            }
            is UnavailableForLegalReasonsException -> {
                LegalReasonsError(e.messageResponse)
            }
            is ServiceDownException -> {
                ServerDownError(e.messageResponse)
            }
            is ErrorException -> {
                Error(e.messageResponse)
            }
            is WarningException -> {
                Warning(e.messageResponse)
            }
            else -> {
                Failure(genericErrorMessage())
            }
        }
    }


    private fun failureFromCode(th: HttpException): Failure<String> {
        return when (val response = th.response()) {
            // With no response to read, the failure carries an empty message.
            null -> Failure("")
            else -> {
                var apiError: ApiError?
                try {
                    val moshi = Moshi.Builder().build()
                    val jsonAdapter = moshi.adapter(ApiError::class.java)
                    // A missing error body is parsed as an empty JSON object rather than passed as
                    // null.
                    apiError = jsonAdapter.fromJson(
                        response.errorBody()?.string()
                            ?: "{}"
                    )
                } catch(ex: Exception){
                    // A body that cannot be parsed is treated like a body without a message.
                    apiError = null
                }
                // A body that parses to an ApiError whose message is "Card blocked" gives
                // Failure("Card blocked"); a null at any step gives an empty message.
                Failure(apiError?.message ?: "")
            }
        }
    }


    /**
     * Both messages are looked up from label keys each time a failure is built, not stored once.
     */
    private fun serverErrorMessage() = "messages.error-on-server".getLabel
    private fun genericErrorMessage() = "messages.error".getLabel
}

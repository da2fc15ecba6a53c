/*
 * Wraps the ApiService calls for loading the app config and placing a website order, so that
 * thrown exceptions come back as Result values instead of escaping. initialize passes its errors
 * through NetworkErrorMapper and returns a Failure holding an Exception. websiteOrder passes its
 * errors through toFailure, which logs them and picks a message string for the user.
 */
package me.obvalor

import com.squareup.moshi.Moshi
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.filter.Config
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.WebsiteRequest
import me.obvalor.model.WebsiteResponse
import me.obvalor.network.ApiError
import me.obvalor.network.ApiService
import me.obvalor.network.NetworkErrorMapper
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import retrofit2.HttpException
import timber.log.Timber
import java.net.UnknownHostException

class AppRepository(
    private val apiService: ApiService,
) {
    /**
     * Both messages are getters, so the label is looked up on every failure rather than once when
     * the repository is built.
     */
    private val serverErrorMessage: String
        get() = "messages.error-on-server".getLabel
    private val genericErrorMessage: String
        get() = "messages.error".getLabel

    /**
     * Each branch yields a Failure subtype carrying a String, and the first matching branch wins;
     * any exception not matched gets the generic label.
     */
    private fun toFailure(e: Throwable): Failure<String> {
        Timber.e(e)

        return when {
            e is UnknownHostException -> Failure(serverErrorMessage)

            // The message is read from the error body parsed as ApiError. A missing response, an
            // unparsable body or a null message all end as an empty string, not a label.
            e is HttpException -> {
                val message: String = e.response()?.let { response ->
                    val apiError = try {
                        val adapter = Moshi.Builder().build().adapter(ApiError::class.java)
                        // An absent body is parsed as an empty JSON object, and any parse
                        // exception is caught and turned into null.
                        val json = (response.errorBody()?.string() ?: "{}")
                        adapter.fromJson(json)
                    } catch (e: Exception) {
                        null
                    }
                    apiError?.message ?: ""
                } ?: ""
                Failure(message)
            }

            // Each service-specific exception keeps its own messageResponse and maps to its own
            // Failure subtype, so callers can tell them apart.
            e is ErrorException -> Error(e.messageResponse)
            e is WarningException -> Warning(e.messageResponse)
            e is UpdateAppException -> UpdateAppError(e.messageResponse)
            e is UnavailableForLegalReasonsException -> LegalReasonsError(e.messageResponse)
            e is ServiceDownException -> ServerDownError(e.messageResponse)
            else -> Failure(genericErrorMessage)
        }
    }

    suspend fun initialize(): Result<Config, Exception> {
        return try {
            val config = apiService.initialize()
            Success(config)
        } catch (e: Exception) {
            // Unlike websiteOrder, errors here are not logged or turned into labels; the caller
            // gets the domain exception instead.
            Failure(NetworkErrorMapper.toDomainError(e))
        }
    }

    suspend fun websiteOrder(code: String): Result<WebsiteResponse, String> {
        return try {
            val response = apiService.websiteOrder(WebsiteRequest(code))
            Success(response)
        } catch (e: Exception) {
            toFailure(e)
        }
    }
}

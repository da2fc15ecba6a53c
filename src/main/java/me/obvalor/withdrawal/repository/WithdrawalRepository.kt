/*
 * Wraps each withdrawal-related ApiService call in a try/catch and turns the outcome into a
 * Result, with the response going into Success and a thrown exception becoming a failure value.
 * Every method except initialize sends its exceptions through toFailure, which picks a failure
 * type by exception class and carries a String message. initialize hands its exception to
 * NetworkErrorMapper instead. getAccountInfo is the only method with a side effect: it stores the
 * fetched account through SharedPrefsManager before returning it. The class keeps no mutable state
 * of its own, so the methods need no call order.
 */
package me.obvalor.withdrawal.repository

import android.content.Context
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.domain.Account
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.filter.Config
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.PaginationModelFilter
import me.obvalor.model.PrimaryResponse
import me.obvalor.model.WithdrawalSubmit
import me.obvalor.model.WithdrawalVerify
import me.obvalor.model.Withdrawals
import me.obvalor.network.ApiError
import me.obvalor.network.ApiService
import me.obvalor.network.NetworkErrorMapper
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import retrofit2.HttpException

class WithdrawalRepository(
    context: Context,
    private val apiService: ApiService,
    private val prefsManager: SharedPrefsManager
) {


    /**
     * The failure path goes through NetworkErrorMapper rather than toFailure, so the error type
     * here is Exception, not a String message.
     */
    suspend fun initialize(): Result<Config, Exception> {
        return try {
            val response = apiService.initialize()
            Success(response)
        } catch (e: Exception) {
            Failure(NetworkErrorMapper.toDomainError(e))
        }
    }

    suspend fun submitWithdrawal(withdrawal: Map<String, String>): Result<WithdrawalSubmit, String> {
        return try {
            val response = apiService.submitWithdrawal(withdrawal)
            Success(response)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun verifyWithdrawal(withdrawal: Map<String, String>): Result<WithdrawalVerify, String> {
        return try {
            val response = apiService.verifyWithdrawal(withdrawal)
            Success(response)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getAccountInfo(): Result<Account, String> {
        return try {
            val response = apiService.getAccount()
            // The account is saved before Success is built, so if saving throws, the caller gets a
            // failure even though the fetch itself worked.
            prefsManager.saveAccount(response)
            Success(response)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun withdrawalHistory(body: Map<String, String>): Result<PaginationModelFilter<Withdrawals>, String> {
        return try {
            val response = apiService.getWithdrawalHistory(body)
            Success(response)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun withdrawalDelete(body: List<String>): Result<PrimaryResponse, String> {
        return try {
            // Several ids travel as one comma-joined value, for example ["12", "15"] becomes
            // id="12,15", and an empty list sends id="".
            val id = body.joinToString(",")
            val data = mapOf("id" to id)
            val response = apiService.withdrawalDelete(data)
            Success(response)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun cancelPending(
        body: Map<String, String>
    ): Result<Unit, String> {

        return try {
            // The response is discarded, so callers learn only whether the call threw.
            apiService.cancelPending(body)
            Success(Unit)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * The when checks run top to bottom and the first matching exception type wins. Any exception
     * no branch matches gets the generic error label.
     */
    private fun toFailure(e: Throwable): Failure<String> {
        return when (e) {
            is UnknownHostException -> Failure(serverErrorMessage())
            is HttpException -> {
                // Read the server's message from the error body, empty if it can't be parsed
                val message = e.response()?.let { response ->
                    try {
                        val adapter = Moshi.Builder()
                            .build()
                            .adapter(ApiError::class.java)

                        // A missing error body is parsed as "{}", which has no message, so the
                        // result is "". The result is also "" when the response is null or the
                        // JSON can't be read.
                        adapter.fromJson(response.errorBody()?.string() ?: "{}")?.message.orEmpty()
                    } catch (_: Exception) {
                        ""
                    }
                } ?: ""

                // An HttpException always becomes a plain Failure, even when its message is empty.
                Failure(message)
            }
            is ErrorException -> me.obvalor.core.domain.Error(e.messageResponse)
            is WarningException -> Warning(e.messageResponse)
            is UpdateAppException -> UpdateAppError(e.messageResponse)
            is UnavailableForLegalReasonsException -> LegalReasonsError(e.messageResponse)
            is ServiceDownException -> ServerDownError(e.messageResponse)

            else -> Failure(genericErrorMessage())
        }
    }

    /**
     * Both messages are looked up by key through getLabel each time they are needed, rather than
     * stored as fixed text.
     */
    private fun genericErrorMessage() = "messages.error".getLabel
    private fun serverErrorMessage() = "messages.error-on-server".getLabel
}

/*
 * Wraps each suspending ApiService call so callers get a Result instead of an exception: a
 * completed call becomes Success with the payload, and any thrown Exception goes through the
 * shared toFailure mapper. toFailure logs the throwable and turns known exception types into
 * matching Failure subtypes that keep the server's messageResponse. Network-level and unparseable
 * errors get a localized label or an empty message. getAccountInfo is the only method that also
 * writes state, caching the fetched account in SharedPrefsManager.
 */
package me.obvalor.repository

import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.domain.Account
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.AcceptPaymentCoin
import me.obvalor.model.AcceptPaymentSubmitCard
import me.obvalor.model.AcceptPaymentSubmitCoin
import me.obvalor.model.DepositCoin
import me.obvalor.model.DepositOptions
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.OptionsRequest
import me.obvalor.model.PaginationModelFilter
import me.obvalor.model.PayVerifyResponse
import me.obvalor.model.PayWithBalanceRequest
import me.obvalor.model.PaymentLinkAdd
import me.obvalor.model.PaymentLinksList
import me.obvalor.model.PrimaryResponse
import me.obvalor.model.RequestPayment
import me.obvalor.model.RequestPaymentHistoryData
import me.obvalor.model.RequestRequest
import me.obvalor.model.RequesterCoin
import me.obvalor.model.RequesterInfo
import me.obvalor.model.SendPaymentResult
import me.obvalor.model.SubmitCard
import me.obvalor.model.WebsiteRequest
import me.obvalor.model.WebsiteResponse
import me.obvalor.network.ApiError
import me.obvalor.network.ApiService
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import retrofit2.HttpException
import timber.log.Timber

/**
 * Holds no mutable state of its own; apiService does the requests, and sharedPrefsManager is
 * written only by getAccountInfo.
 */
class ObvaLorRepository(
    private val apiService: ApiService,
    private val sharedPrefsManager: SharedPrefsManager
) {

    /**
     * Overloads the submitGiftCard below by parameter type; this one reads message straight off
     * the returned object, so its Success type is non-null.
     */
    suspend fun submitGiftCard(body: AcceptPaymentSubmitCard): Result<String, String> {
        return try {
            // Any exception from the call, including one thrown while building the Success, is
            // routed to toFailure.
            Success(apiService.submitAcceptPaymentCard(body).message)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getRequesterInfo(uid: String): Result<RequesterInfo, String> {
        return try {
            // The uid is sent as a single-entry map under the key "uid".
            Success(apiService.getRequesterInfo(mapOf("uid" to uid)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun addPaymentLink(link: String): Result<PaymentLinkAdd, String> {
        return try {
            Success(apiService.addPaymentLink(mapOf("payment_link" to link)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * The refId argument is sent under the key "uid", not "refId", alongside "type".
     */
    suspend fun getPayCoin(type: String, refId: String): Result<RequesterCoin, String> {
        return try {
            Success(apiService.getPayCoin(mapOf("type" to type, "uid" to refId)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getPayCardSelected(type: String, refId: String): Result<GiftCardOptions, String> {
        return try {
            Success(apiService.getPayCardSelected(mapOf("type" to type, "uid" to refId)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Only success or failure matters here; whatever logOut returns is discarded and replaced with
     * Success(Unit).
     */
    suspend fun logout(): Result<Unit, String> {
        return try {
            apiService.logOut()
            Success(Unit)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getPayOptions(refId: String): Result<List<DepositOptions>, String> {
        return try {
            Success(apiService.getPayOptions(OptionsRequest(refId)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Reuses the request type that payWithBalance sends, built here from uid and amount only,
     * without the huid.
     */
    suspend fun payVerify(uid: String, amount: Double): Result<PayVerifyResponse, String> {
        return try {
            Success(apiService.payVerify(PayWithBalanceRequest(uid, amount)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getDepositCardSelected(type: String): Result<GiftCardOptions, String> {
        return try {
            Success(apiService.getDepositCardSelected(mapOf("type" to type)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Unlike the other overload, the message is read through body(), so a missing body yields
     * Success(null) rather than a Failure.
     */
    suspend fun submitGiftCard(body: SubmitCard): Result<String?, String> {
        return try {
            Success(apiService.submitDepositCard(body).body()?.message)
        } catch (e: Exception) {
            toFailure(
                e
            )
        }
    }

    suspend fun getDepositOptions(): Result<List<DepositOptions>, String> {
        return try {
            Success(apiService.getDepositOptions())
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * The map is passed through unchanged; key names are up to the caller.
     */
    suspend fun requestPayment(body: Map<String, String>): Result<RequestPayment, String> {
        return try {
            Success(apiService.requestPayment(body))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Same nullable-body handling as the SubmitCard overload of submitGiftCard.
     */
    suspend fun submitCrypto(body: AcceptPaymentSubmitCoin): Result<String?, String> {
        return try {
            Success(apiService.submitAcceptPaymentCoin(body).body()?.message)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getDepositCoin(type: String): Result<DepositCoin, String> {
        return try {
            Success(apiService.getDepositCoin(mapOf("type" to type)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getPaymentLinksList(): Result<List<PaymentLinksList>, String> {
        return try {
            Success(apiService.getPaymentLinksList())
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Returns the server's raw string map as the Success value, with no typed model.
     */
    suspend fun saveUserName(body: Map<String, String>): Result<Map<String, String>, String> {
        return try {
            Success(apiService.saveUserName(body))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun websiteCode(websiteRequest: WebsiteRequest): Result<WebsiteResponse, String> {
        return try {
            Success(apiService.websiteCode(websiteRequest))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun verifyUser(body: Map<String, String>): Result<SendPaymentResult, String> {
        return try {
            Success(apiService.verifyUser(body))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getCryptoSelected(type: String): Result<AcceptPaymentCoin, String> {
        return try {
            Success(apiService.getAcceptPaymentCoin(mapOf("type" to type)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getAcceptPaymentOptions(): Result<List<DepositOptions>, String> {
        return try {
            Success(apiService.getAcceptPaymentOptions())
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Values may be null here, unlike the other map-based requests, and are forwarded as given.
     */
    suspend fun sendPayment(body: Map<String, String?>): Result<MessageResponse, String> {
        return try {
            Success(apiService.sendPayment(body))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun verify(request: RequestRequest): Result<MessageResponse, String> {
        return try {
            Success(apiService.verify(request))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getAcceptPaymentInpersonSelectedCard(type: String): Result<GiftCardOptions, String> {
        return try {
            Success(
                apiService.getAcceptPaymentCardSelected(
                    mapOf("type" to type)
                )
            )
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Fetches the account and caches it before returning it to the caller.
     */
    suspend fun getAccountInfo(): Result<Account, String> {
        return try {
            val account = apiService.getAccount()
            // If saving throws, the fetched account is dropped and the caller receives a Failure,
            // even though the network call succeeded.
            sharedPrefsManager.saveAccount(account)
            Success(account)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun requestDelete(body: List<String>): Result<PrimaryResponse, String> {
        return try {
            // Ids are flattened into one comma-separated value, e.g. ["12", "15"] becomes "12,15";
            // an empty list sends an empty string.
            val selectedProducts = body.joinToString(",")
            Success(apiService.requestDelete(mapOf("id" to selectedProducts)))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * huid is the only field this request carries beyond payVerify's uid and amount.
     */
    suspend fun payWithBalance(
        uid: String,
        amount: Double,
        huid: String
    ): Result<PrimaryResponse, String> {
        return try {
            Success(
                apiService.payWithBalance(
                    PayWithBalanceRequest(
                        uid,
                        amount,
                        huid
                    )
                )
            )
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun websiteOrder(websiteRequest: WebsiteRequest): Result<WebsiteResponse, String> {
        return try {
            Success(apiService.websiteOrder(websiteRequest))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun submitRequestedCard(body: Map<String, String>): Result<Map<String, String>, String> {
        return try {
            Success(apiService.submitRequestedCard(body))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Paging and filter parameters are passed as a plain map and the page comes back wrapped in
     * PaginationModelFilter.
     */
    suspend fun paymentRequestHistory(body: Map<String, String>): Result<PaginationModelFilter<RequestPaymentHistoryData>, String> {
        return try {
            Success(apiService.requestPaymentHistory(body))
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    /**
     * Central error mapper for every method above; each branch returns a subtype of
     * Failure<String>, so callers can tell server-flagged errors, warnings, forced updates, legal
     * blocks and outages apart by type.
     */
    private fun toFailure(e: Throwable): Failure<String> {
        // Every failure is logged before mapping, including the ones later shown to the user with
        // a server-supplied message.
        Timber.e(e)
        // Order matters only for subtypes; the first matching branch wins, and anything unmatched
        // falls to the generic error label.
        return when (e) {
            is UnknownHostException -> Failure(serverErrorMessage())
            is HttpException -> {
                // Server error body is parsed for a message; any parse problem yields an empty one
                val message =
                    e.response()?.let {
                        // Parses the HTTP error body as ApiError; with no error body the text "{}"
                        // is parsed instead, which gives no message and so an empty string.
                        try {
                            Moshi.Builder().build()
                                .adapter(ApiError::class.java)
                                .fromJson(it.errorBody()?.string() ?: "{}")?.message
                        } catch (exception: Exception) {
                            // Malformed JSON or a read failure is swallowed so the caller still
                            // gets a Failure, just with an empty message.
                            null
                        }
                    } ?: ""

                // For an HTTP error the Failure carries only the server's message text, or an
                // empty string; the status code is not passed on.
                Failure(message)
            }

            is ErrorException -> Error(e.messageResponse)
            is WarningException -> Warning(e.messageResponse)
            is UpdateAppException -> UpdateAppError(e.messageResponse)
            is UnavailableForLegalReasonsException -> LegalReasonsError(e.messageResponse)
            is ServiceDownException -> ServerDownError(e.messageResponse)
            else -> Failure(errorMessage())
        }
    }

    /**
     * Used only for UnknownHostException, i.e. when the host name cannot be resolved.
     */
    private fun serverErrorMessage(): String {
        return "messages.error-on-server".getLabel
    }

    /**
     * Fallback text for any exception type not matched above.
     */
    private fun errorMessage(): String {
        return "messages.error".getLabel
    }
}

/*
 * Wraps the settings-related ApiService requests as suspend functions that return a Result instead
 * of throwing. Almost every request runs through makeCall, which wraps the value in Success or
 * hands any Exception to toFailure. toFailure logs the exception and maps each known type to a
 * matching Failure subtype. getDocument uses its own try/catch so an empty body can become a null
 * document, and getAccountInfo also saves the fetched account through the prefs manager.
 */
package me.obvalor.settings.repository

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import com.squareup.moshi.Moshi
import java.io.EOFException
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
import me.obvalor.model.AddContact
import me.obvalor.model.Address
import me.obvalor.model.DeleteAccount
import me.obvalor.model.Document
import me.obvalor.model.DocumentType
import me.obvalor.model.Images
import me.obvalor.model.PrimaryResponse
import me.obvalor.network.ApiError
import me.obvalor.network.ApiService
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import retrofit2.HttpException
import timber.log.Timber

class SettingsRepository(
    context: Context,
    private val apiService: ApiService,
    private val prefsManager: SharedPrefsManager,
) {

    /**
     * Reads from the prefs manager only, with no network request, so it shows whatever account the
     * prefs manager holds.
     */
    fun getAccountLive(): LiveData<Account?> = prefsManager.accountLive()

    suspend fun addEmail(body: Map<String, String>) =
        makeCall { apiService.addEmail(body) }

    suspend fun addPhone(body: Map<String, String>) =
        makeCall { apiService.addPhone(body) }

    suspend fun changePassword(body: Map<String, String>) =
        makeCall { apiService.changePassword(body) }

    suspend fun deleteAccount() = makeCall {
        apiService.deleteAccount()
    }

    suspend fun deleteAccountConfirm(
        token: String,
        password: String,
    ): Result<DeleteAccount, String> {
        // The request body is built here with the fixed keys delete_account_token and password, so
        // callers pass plain values instead of a map.
        return makeCall {
            apiService.deleteAccountConfirm(
                mapOf(
                    "delete_account_token" to token,
                    "password" to password
                )
            )
        }
    }

    suspend fun deleteEmail(body: Map<String, String>) =
        makeCall { apiService.deleteEmail(body) }

    suspend fun deletePhone(body: Map<String, String>) =
        makeCall { apiService.deletePhone(body) }

    suspend fun emailList() =
        makeCall { apiService.emailList() }

    suspend fun getAccountInfo(): Result<Account, String> {
        return makeCall {
            // The account is saved only after getAccount returns; if the request throws, nothing
            // is saved, and if saveAccount throws, the call still ends as a Failure.
            apiService.getAccount().also { prefsManager.saveAccount(it) }
        }
    }

    suspend fun getDocument(): Result<Document?, String> {
        // makeCall is not used so that EOFException can be caught first; since EOFException is an
        // Exception, putting the general catch first would turn an empty body into a Failure.
        return try {
            Success(apiService.getDocument())
        } catch (e: EOFException) {
            // An empty response body means there is no document
            Success(null)
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    suspend fun getDocumentType(): Result<List<DocumentType>, String> {
        return makeCall { apiService.getDocumentType() }
    }

    suspend fun logout() = makeCall {
        apiService.logOut()
    }

    suspend fun phoneList(): Result<List<String>, String> {
        return makeCall { apiService.phoneList() }
    }

    suspend fun setAddress(body: Address) = makeCall {
        apiService.setAddress(body)
    }

    suspend fun setLocalization(body: Map<String, String>) = makeCall {
        apiService.setLocalization(body)
    }

    suspend fun setPrimaryEmail(body: Map<String, String>) = makeCall {
        apiService.setPrimaryEmail(body)
    }

    suspend fun setPrimaryPhone(body: Map<String, String>) = makeCall {
        apiService.setPrimaryPhone(body)
    }

    suspend fun setTransactionFeePayer(body: Map<String, String>) = makeCall {
        apiService.setTransactionFeePayer(body)
    }

    suspend fun submitDocument(doc: Document) = makeCall {
        apiService.submitDocument(doc)
    }

    suspend fun support(
        email: String,
        subject: String,
        message: String,
        attachments: List<String>
    ) = makeCall {
        // The API takes attachments as one comma-separated string, so a list of "a" and "b" is
        // sent as "a,b".
        val docs = attachments.joinToString(",")
        apiService.contactSupport(
            email = email,
            subject = subject,
            message = message,
            attachments = docs
        )
    }

    suspend fun upload(attachments: List<Uri>): Result<Images, String> {
        val images = attachments
        return makeCall {

            // Every Uri in the list is uploaded in a single request, and all of them use the
            // "support" prefix.
            apiService.uploadImages(
                images = images,
                imagePrefix = "support"
            )
        }
    }

    suspend fun verifyContact(body: Map<String, String>) = makeCall {
        apiService.verifyContact(body)
    }

    /**
     * Only Exception subclasses are caught and mapped; any other Throwable reaches the caller
     * unchanged.
     */
    private suspend fun <T> makeCall(
        block: suspend () -> T
    ): Result<T, String> {
        return try {
            Success(block())
        } catch (e: Exception) {
            toFailure(e)
        }
    }

    private fun toFailure(e: Throwable): Failure<String> {
        // Every failure is logged here before it is mapped, whichever branch below handles it.
        Timber.e(e)
        // The first matching branch wins; an UnknownHostException yields the localized
        // server-error label instead of the exception text.
        return when (e) {

            is UnknownHostException -> {

                Failure(serverErrorMessage())
            }
            is HttpException -> {
                // The HTTP error body is parsed as an ApiError JSON object. If there is no
                // response, the parse throws, or the result is null, err is null.
                val err = e.response()?.let {
                    try {
                        val adapter = Moshi.Builder().build().adapter(ApiError::class.java)
                        // When there is no error body, an empty JSON object is parsed instead, so
                        // Moshi still gets valid JSON.
                        val jsonError = it.errorBody()?.string() ?: "{}"
                        adapter.fromJson(jsonError)
                    } catch (ex: Exception) {
                        null
                    }
                }
                // If no message could be read from the error body, the Failure carries an empty
                // message rather than a label.
                Failure(err?.message.orEmpty())
            }

            is ErrorException -> {
                // The app-specific exceptions each carry a messageResponse, which is passed
                // unchanged into the Result subtype of the same kind.
                Error(e.messageResponse)
            }

            is WarningException -> {
                Warning(e.messageResponse)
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

            else -> Failure(genericErrorMessage())
        }
    }

    /**
     * The label is looked up by its key on each call, so it follows whatever getLabel returns at
     * that moment.
     */
    private fun serverErrorMessage(): String {
        return "messages.error-on-server".getLabel
    }

    /**
     * Used for any exception that no branch above matches.
     */
    private fun genericErrorMessage(): String {
        return "messages.error".getLabel
    }
}

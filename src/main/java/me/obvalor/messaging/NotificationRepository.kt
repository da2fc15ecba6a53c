/*
 * Wraps the notification endpoints of ApiService in suspend calls that return Success with the
 * response, or a failure built from the caught exception. Every call sends its exceptions through
 * toFailure, which logs them and maps each exception kind to a domain failure carrying a message.
 * Deleting, reading, marking unread and listing notifications also call updateNotificationsCount
 * after the request succeeds. That call fetches the account and stores both the account and its
 * unread count in SharedPrefsManager.
 */
package me.obvalor.messaging

import android.content.Context
import com.squareup.moshi.Moshi
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.CheckNewNotificationsRequest
import me.obvalor.model.CheckNewResponse
import me.obvalor.model.NotificationData
import me.obvalor.model.NotificationType
import me.obvalor.model.PaginationModel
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
import java.net.UnknownHostException

class NotificationRepository(
    context: Context,
    private val api: ApiService,
    private val sharedPrefsManager: SharedPrefsManager
    ) {

    /**
     * Cases are checked in order. Unknown-host errors get the server label, HTTP errors take their
     * message from the parsed ApiError body, the app's own exception types keep messageResponse in
     * the matching domain type, and anything else gets the generic label.
     */
    private fun Throwable.toFailure(): Failure<String> {
        Timber.e(this)
        return when (this) {
            is UnknownHostException -> Failure(serverErrorMessage())
            is HttpException ->
                Failure(response()?.run {
                    // A missing error body is parsed as an empty JSON object
                    try {
                        // A parse failure, JSON without a message, or a missing response each end
                        // as an empty message string.
                        Moshi.Builder()
                            .build()
                            .adapter(ApiError::class.java)
                            .fromJson(errorBody()?.string() ?: "{}")
                    } catch (throwable: Exception) {
                        null
                    }?.message.orEmpty()
                }.orEmpty())
            is ErrorException -> Error(this.messageResponse)
            is WarningException -> Warning(this.messageResponse)
            is UpdateAppException -> UpdateAppError(this.messageResponse)
            is UnavailableForLegalReasonsException -> LegalReasonsError(this.messageResponse)
            is ServiceDownException -> ServerDownError(this.messageResponse)
            else -> Failure(genericErrorMessage())
        }
    }

    private fun serverErrorMessage() =
        "messages.error-on-server".getLabel

    private fun genericErrorMessage() =
        "messages.error".getLabel

    suspend fun checkNew(
        checkNewNotificationsRequest: CheckNewNotificationsRequest
    ): Result<CheckNewResponse, String> = try {
        // Unlike the mutating calls, this does not refresh the stored notification count.
        Success(api.checkNewNotifications(checkNewNotificationsRequest))
    } catch (throwable: Exception) {
        throwable.toFailure()
    }

    suspend fun deleteNotifications(body: Set<Int>): Result<PrimaryResponse, String> = try {
        // For setOf(3, 7) the map is "id" to "3,7", and an empty set sends an empty string.
        val map = mapOf("id" to body.joinToString(separator = ","))
        // apply runs the account refresh after the delete succeeds and before Success is built, so
        // the result waits on that extra request. A failed delete skips the refresh.
        Success(api.notificationDelete(map).apply {
            updateNotificationsCount()
        })
    } catch (throwable: Exception) {
        throwable.toFailure()
    }

    suspend fun readNotifications(idSet: Set<Int>): Result<PrimaryResponse, String> = try {
        val map = mapOf("id" to idSet.joinToString(separator = ","))
        Success(api.notificationRead(map).apply {
            updateNotificationsCount()
        })
    } catch (throwable: Exception) {
        throwable.toFailure()
    }

    suspend fun fetchNotificationType(): Result<NotificationType, String> = try {
        Success(api.notificationType())
    } catch (throwable: Exception) {
        throwable.toFailure()
    }

    suspend fun markNotificationsUnread(idSet: Set<Int>): Result<PrimaryResponse, String> = try {
        val map = mapOf("id" to idSet.joinToString(separator = ","))
        Success(api.notificationUnRead(map).apply {
            updateNotificationsCount()
        })
    } catch (throwable: Exception) {
        throwable.toFailure()
    }

    /**
     * body is forwarded unchanged as the request map, and each fetched page also triggers a count
     * refresh.
     */
    suspend fun fetchNotifications(
        body: Map<String, String>,
    ): Result<PaginationModel<NotificationData>, String> = try {
        Success(api.notification(body).apply {
            updateNotificationsCount()
        })
    } catch (throwable: Exception) {
        throwable.toFailure()
    }

    suspend fun updateNotificationsCount() {
        try {
            // The whole account is saved first, then its unread_messages value is stored as the
            // notification count.
            api.getAccount().also { account ->
                sharedPrefsManager.saveAccount(account)
                sharedPrefsManager.updateNotificationsCount(account.unread_messages)
            }
        } catch (throwable: Exception) {
            // The mapped failure is not returned, so the only effect is the Timber log, and the
            // caller's own Success stays unchanged.
            throwable.toFailure()
        }
    }
}

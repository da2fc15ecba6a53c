/*
 * Handles the actions of the notification detail screen: it navigates into the requesting-payment
 * flow through the base router, and it marks a notification read in the repository from a
 * coroutine.
 */
package me.obvalor.notifications.ui.notificationDetail

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.messaging.NotificationRepository

class NotificationDetailViewModel(private val repo: NotificationRepository) :
    BaseViewModel() {

    private var readJob: Job? = null

    fun openRequestingPayment(refId: String) {
        router.navigateTo(screens.requestingPaymentFlow(refId))
    }

    fun notificationRead(notificationId: Int) {
        // While an earlier read request is still active, the call returns at once, so that
        // notification id is not sent.
        if (readJob?.isActive == true) return
        readJob = launch {
            val result = repo.readNotifications(setOf(notificationId))
            when (result) {
                is Success -> {
                }
                is Failure -> {
                }
            }
        }
    }
}

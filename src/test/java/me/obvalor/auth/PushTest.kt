/*
 * Feeds GPFirebaseMessagingService a push message and a new device token, then opens the app from
 * the notification it posted. Each step is checked on the notification manager, the stub server
 * and the screen.
 */
package me.obvalor.auth

import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import me.obvalor.AppHost
import me.obvalor.notification.GPFirebaseMessagingService
import me.obvalor.notifications.ui.notificationDetail.NotificationDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun aPushMessageMakesANotificationThatOpensItsDetailAndANewTokenIsSent() {
        host.server.seedMember("alice", AppHost.PASSWORD)
        host.login("alice")
        // setupService creates the service and calls its onCreate.
        val service = Robolectric.setupService(GPFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("id", "7"); putString("type", "requests"); putString("title", "Payment request")
            putString("message", "bob requests $3.00"); putString("date", "2026-12-17 20:00"); putString("icon", "")
            putString("ref_id", "r-1"); putString("pay_visible", "1")
        }))
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single() fails unless exactly one notification was posted.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("bob requests $3.00", shadowOf(shown).contentText.toString())

        service.onNewToken("device-token-1")
        // The token reaches the server asynchronously, so the check is polled until the member
        // holds it.
        host.idleUntil { host.server.member("alice").deviceToken == "device-token-1" }

        // The pending intent's saved intent launches the app as a tap on the notification would.
        host.launch(shadowOf(shown.contentIntent).savedIntent)
        host.waitFor<NotificationDetailFragment>()
        host.waitForText("bob requests $3.00")
    }
}

package me.obvalor.auth

import android.app.Application
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import me.obvalor.AppActivity
import me.obvalor.auth.data.AuthRepository
import me.obvalor.model.Notification
import me.obvalor.notification.GPFirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTest {
    private val host = AuthHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun aPushMessageMakesANotificationThatOpensItsDetailAndANewTokenIsSent() {
        host.server.seedMember("alice", "secret12")
        host.start(AuthHost.Elsewhere("mainFlow"))
        runBlocking { GlobalContext.get().get<AuthRepository>().login("", "", "alice", "secret12") }
        val service = Robolectric.setupService(GPFirebaseMessagingService::class.java)

        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("id", "7"); putString("type", "requests"); putString("title", "Payment request")
            putString("message", "bob requests $3.00"); putString("date", "2026-12-17 20:00"); putString("icon", "")
            putString("ref_id", "r-1"); putString("pay_visible", "1")
        }))
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("bob requests $3.00", shadowOf(shown).contentText.toString())
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(AppActivity::class.java.name, tap.component!!.className)
        assertEquals("r-1", tap.getParcelableExtra<Notification>("notification")!!.ref_id)

        service.onNewToken("device-token-1")
        host.idleUntil { host.server.member("alice").deviceToken == "device-token-1" }
    }
}

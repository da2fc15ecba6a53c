package me.obvalor.messaging

import android.app.Application
import kotlinx.coroutines.runBlocking
import me.obvalor.model.CheckNewNotificationsRequest
import me.obvalor.model.Notification
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.notification.FirebaseRepository
import me.obvalor.repository.ObvaLorRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationRepositoryTest {

    private val backend = StubBackend()
    private val repo = NotificationRepository(backend.context, backend.api, backend.prefs)
    private val payments = ObvaLorRepository(backend.api, backend.prefs)
    private val grace = backend.server.seedMember("grace", StubBackend.PASSWORD, balance = 50.0)

    init {
        backend.server.seedMember("heidi", StubBackend.PASSWORD)
    }

    @After
    fun tearDown() = backend.close()

    private fun page(type: String, index: Int = 1) =
        runBlocking { ok(repo.fetchNotifications(mapOf("type" to type, "pageIndex" to "$index", "perPage" to "2"))) }

    @Test
    fun paymentsNotifyTheOtherMemberWhoPagesReadsAndDeletes() = runBlocking {
        backend.login("heidi")
        repeat(3) { ok(payments.requestPayment(mapOf("username" to "grace", "amount" to "${it + 1}", "notes" to "n$it"))) }

        backend.login("grace")
        assertTrue(ok(repo.fetchNotificationType()).type.any { it.value == Notification.TYPE_REQUEST })
        val first = page(Notification.TYPE_REQUEST)
        assertEquals(3, first.total)
        assertTrue(first.data.all { it.payVisible && !it.seen })
        assertTrue(page("all", 2).paginationStopped())
        assertEquals(3, backend.prefs.account?.unread_messages)

        ok(repo.readNotifications(first.data.map { it.id }.toSet()))
        assertEquals(1, ok(payments.getAccountInfo()).unread_messages)
        ok(repo.markNotificationsUnread(setOf(first.data[0].id)))
        assertEquals(2, backend.prefs.account?.unread_messages)

        val newest = first.data[0].id
        assertEquals(0, ok(repo.checkNew(CheckNewNotificationsRequest("all", newest))).count)
        backend.login("heidi")
        ok(payments.requestPayment(mapOf("username" to "grace", "amount" to "9", "notes" to "")))
        backend.login("grace")
        assertEquals(1, ok(repo.checkNew(CheckNewNotificationsRequest("requests", newest))).count)

        ok(repo.deleteNotifications(first.data.map { it.id }.toSet()))
        assertEquals(2, page("all").total)
    }

    @Test
    fun theDeviceTokenIsRegistered() = runBlocking {
        backend.login("grace")
        backend.prefs.saveFirebaseToken("push-token")
        ok(FirebaseRepository(backend.api, backend.prefs).registerDeviceToken())
        assertEquals("push-token", grace.deviceToken)
        assertTrue(backend.prefs.isRegisteredToken())
    }
}

package me.obvalor.auth

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.SharedPrefsManager.Companion.NOTIFICATIONS_UNREAD
import me.obvalor.core.domain.Success
import me.obvalor.notifications.ui.core.NotificationsFragment
import me.obvalor.notifications.ui.notificationDetail.NotificationDetailFragment
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.transaction.ui.flow.TransactionsFlowFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main tabs and the notifications tab, with two payment requests that bob sent alice. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val host = AppHost()
    private val navigation get() = host.view<BottomNavigationView>(R.id.navigation)

    @Before
    fun setUp() {
        host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com")
        host.server.seedMember("bob", AppHost.PASSWORD)
        host.login("bob")
        runBlocking {
            listOf("12" to "lunch", "5" to "taxi").forEach { (amount, notes) ->
                val sent = host.koin.get<ObvaLorRepository>().requestPayment(mapOf("username" to "alice", "amount" to amount, "notes" to notes))
                assertTrue("$sent", sent is Success)
            }
        }
        host.login("alice")
        host.launchToHome()
        navigation.selectedItemId = R.id.navigation_notification
        host.waitFor<NotificationsFragment>()
        host.waitForText("bob requests $12.00")
    }

    @After
    fun tearDown() = host.stop()

    private fun unread() = host.koin.get<SharedPrefsManager>().unreadMessages.getValueFromPreferences(NOTIFICATIONS_UNREAD, -1)

    private fun editAll(action: Int) {
        host.view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.edit_menu_item, 0)
        host.idle()
        host.click(R.id.mark)
        host.click(action)
    }

    @Test
    fun mainTabsShowTheUnreadBadgeSwitchFlowsAndGoBack() {
        assertEquals("Notifications", navigation.menu.getItem(3).title.toString())
        host.idleUntil { navigation.getBadge(R.id.navigation_notification) != null }
        navigation.selectedItemId = R.id.navigation_transactions
        host.waitFor<TransactionsFlowFragment>()
        navigation.selectedItemId = R.id.navigation_obvalor
        host.waitFor<ObvaLorFragment>()
        host.activity.onBackPressedDispatcher.onBackPressed()
        host.waitFor<TransactionsFlowFragment>()
        assertTrue(navigation.menu.findItem(R.id.navigation_transactions).isChecked)
        repeat(2) { host.activity.onBackPressedDispatcher.onBackPressed(); host.idle() }
        host.waitFor<ObvaLorFragment>()
        assertTrue(navigation.menu.findItem(R.id.navigation_obvalor).isChecked)
    }

    @Test
    fun theServersTypesAsTabsAndADetailThatOffersToPay() {
        val tabs = host.view<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("All", "Requests", "Confirmations", "Payments"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        host.idleUntil { unread() == 2 }
        host.clickRow(R.id.list, 1)
        host.waitFor<NotificationDetailFragment>()
        assertEquals("lunch", host.text(R.id.note))
        host.idleUntil { unread() == 1 }
        host.click(R.id.goto_requesting_btn)
        host.waitFor<RequestingPaymentFragment>()
    }

    @Test
    fun editModeMarksAllReadThenUnreadThenDeletesAfterTheUndoTime() {
        host.idleUntil { unread() == 2 }
        editAll(R.id.read)
        host.idleUntil { unread() == 0 }
        editAll(R.id.unread)
        host.idleUntil { unread() == 2 }
        editAll(R.id.delete)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        host.waitForText("No notifications")
        host.idleUntil { unread() == 0 }
        assertFalse("bob requests $12.00" in host.texts())
        assertEquals(View.GONE, host.activity.findViewById<View>(R.id.editBar).visibility)
    }
}

package me.obvalor.auth

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.obvalor.R
import me.obvalor.auth.data.AuthRepository
import me.obvalor.core.SharedPrefsManager.Companion.NOTIFICATIONS_UNREAD
import me.obvalor.core.SharedPrefsManager
import me.obvalor.notifications.ui.core.NotificationsFragment
import me.obvalor.main.MainFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.obvalor.notifications.ui.notificationDetail.NotificationDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsTest {
    private val host = AuthHost()

    @Before
    fun setUp() {
        host.server.seedMember("alice", "secret12", email = "alice@example.com")
        host.server.seedMember("bob", "secret12")
        host.start(AuthHost.Elsewhere("mainFlow"))
        runBlocking { GlobalContext.get().get<AuthRepository>().login("", "", "alice", "secret12") }
        host.callAs("bob", "secret12", "request", mapOf("username" to "alice", "amount" to "12", "notes" to "lunch"))
        host.callAs("bob", "secret12", "request", mapOf("username" to "alice", "amount" to "5", "notes" to "taxi"))
        host.appRouter.newRootScreen(MainFragment.Screen)
        host.waitForMainTabs()
        host.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notification
        host.waitFor<NotificationsFragment>()
        host.waitForText("bob requests $12.00")
    }

    @After
    fun tearDown() = host.stop()

    private fun unread() = host.idle().let {
        GlobalContext.get().get<SharedPrefsManager>().unreadMessages.getValueFromPreferences(NOTIFICATIONS_UNREAD, -1)
    }

    private fun editAll() {
        host.view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.edit_menu_item, 0)
        host.idle()
        host.click(R.id.mark)
    }

    @Test
    fun mainTabsShowTheUnreadCountAndOpenTheNotificationsFlow() {
        val navigation = host.view<BottomNavigationView>(R.id.navigation)
        assertEquals("Notifications", navigation.menu.getItem(3).title.toString())
        assertTrue(navigation.menu.findItem(R.id.navigation_notification).isChecked)
        host.idleUntil { navigation.getBadge(R.id.navigation_notification) != null }
        navigation.selectedItemId = R.id.navigation_transactions
        assertEquals("transactionsFlow", host.elsewhere())
        navigation.selectedItemId = R.id.navigation_notification
        host.waitFor<NotificationsFragment>()
        assertTrue(navigation.menu.findItem(R.id.navigation_notification).isChecked)
        navigation.selectedItemId = R.id.navigation_obvalor
        assertEquals("obvaLorFlow", host.elsewhere())
        host.activity.onBackPressedDispatcher.onBackPressed()
        host.waitFor<NotificationsFragment>()
        assertTrue(navigation.menu.findItem(R.id.navigation_notification).isChecked)
        repeat(3) { host.activity.onBackPressedDispatcher.onBackPressed(); host.idle() }
        assertEquals("obvaLorFlow", host.elsewhere())
        assertTrue(navigation.menu.findItem(R.id.navigation_obvalor).isChecked)
    }

    @Test
    fun theServersTypesAsTabsAndADetailThatOffersToPay() {
        val tabs = host.view<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("All", "Requests", "Confirmations", "Payments"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        host.clickText("bob requests $12.00")
        host.waitFor<NotificationDetailFragment>()
        assertEquals("lunch", host.view<android.widget.TextView>(R.id.note).text.toString())
        host.idleUntil { unread() == 1 }
        host.clickText("Pay now")
        assertEquals("requestingPaymentFlow", host.elsewhere())
    }

    @Test
    fun editModeMarksAllReadThenUnreadThenDeletesAfterTheUndoTime() {
        host.idleUntil { unread() == 2 }
        editAll()
        host.click(R.id.read)
        host.idleUntil { unread() == 0 }
        editAll()
        host.click(R.id.unread)
        host.idleUntil { unread() == 2 }
        editAll()
        host.click(R.id.delete)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        host.waitForText("No notifications")
        host.idleUntil { unread() == 0 }
        assertFalse("bob requests $12.00" in host.texts())
        assertEquals(View.GONE, host.view<View>(R.id.editBar).visibility)
    }
}

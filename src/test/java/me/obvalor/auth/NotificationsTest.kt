package me.obvalor.auth

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.SharedPrefsManager.Companion.NOTIFICATIONS_UNREAD
import me.obvalor.core.domain.Success
import me.obvalor.model.NotificationData
import me.obvalor.notifications.ui.core.NotificationsFragment
import me.obvalor.notifications.ui.notificationDetail.NotificationDetailFragment
import me.obvalor.notifications.ui.notificationList.NotificationListFragment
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
        bobToken = accounts.getCurrentToken()
        host.login("alice")
        bobRequests("12" to "lunch", "5" to "taxi")
        host.launchToHome()
        navigation.selectedItemId = R.id.navigation_notification
        host.waitFor<NotificationsFragment>()
        host.waitForText("bob requests $12.00")
        // Each section's page load refreshes the unread count from the account; one answered before a test's own
        // change but handed on after it would put the old count back, so the test starts once all four are in.
        host.idleUntil { host.fragments().filterIsInstance<NotificationListFragment>().count { it.viewModel.state.value.let { s -> s != null && s != State.LOADING } } == 4 }
    }

    @After
    fun tearDown() = host.stop()

    private lateinit var bobToken: String
    private val accounts get() = host.koin.get<AccountManager>()
    private val list get() = host.view<RecyclerView>(R.id.list)
    private fun rows() = (list.adapter as ListAdapter<*, *>).currentList.filterIsInstance<NotificationData>()

    /** bob asks alice for each amount, through the app's repository on his session; alice's is kept. */
    private fun bobRequests(vararg amounts: Pair<String, String>) = runBlocking {
        val alice = accounts.getCurrentToken()
        accounts.addToken(bobToken)
        amounts.forEach { (amount, notes) ->
            val sent = host.koin.get<ObvaLorRepository>().requestPayment(mapOf("username" to "alice", "amount" to amount, "notes" to notes))
            assertTrue("$sent", sent is Success)
        }
        accounts.addToken(alice)
    }

    /**
     * Pulls the list down. The spinner's end calls the refresh listener from View.onAnimationEnd, which
     * Robolectric's view-animation runner never calls, so the listener is called as that end would.
     */
    private fun pull() {
        val spinner = list.parent as SwipeRefreshLayout
        host.drag(list, 0f, 600f)
        assertTrue(spinner.isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(spinner) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.idle()
    }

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
    fun aTappedNotificationOpensItsDetailAlsoInTheMainScreenMadeAfterSigningInAgain() {
        val row = rows().first { it.message == "bob requests $12.00" }
        // A notification tapped while the app runs.
        fun tap() {
            host.newIntent(Intent().putExtra("id", "${row.id}").putExtra("type", "requests").putExtra("title", "Payment request")
                .putExtra("message", row.message).putExtra("ref_id", row.refId))
            host.waitFor<NotificationDetailFragment>()
        }
        tap()

        // Signing out and in again: the app goes to its sign-in flow, then opens a new main screen and with it a new
        // notifications flow.
        host.appRouter.replaceScreen(host.screens.authFlow())
        host.waitFor<AuthFragment>()
        host.appRouter.newRootScreen(host.screens.mainFlow())
        host.dismissPinOffer()
        navigation.selectedItemId = R.id.navigation_notification
        host.waitFor<NotificationsFragment>()
        host.waitForText("bob requests $12.00")
        tap()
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
        host.idleUntil { host.shows("$12.00") && host.shows("lunch") }
    }

    @Test
    fun pullToRefreshLoadsPageOneTheEndOfItTheNextAndTheHasNewBannerTheNewest() {
        bobRequests(*Array(10) { "${it + 1}" to "" })
        pull()
        host.idleUntil { rows().size == 10 }
        list.scrollToPosition(9)
        host.idleUntil { rows().size == 12 }
        bobRequests("99" to "")
        // Shown again (another type's tab, then back), the list asks the server what is new.
        val tabs = host.view<TabLayout>(R.id.tabLayout)
        listOf(1, 0).forEach { tabs.getTabAt(it)!!.select(); host.idle() }
        host.waitForText("1 new")
        host.clickText("1 new")
        host.idleUntil { rows().size == 13 }
        assertEquals("bob requests $99.00", rows().first().message)
        host.idleUntil { !host.shows("1 new") }
    }

    @Test
    fun aRowSwipedRightIsReadThenUnreadAndSwipedLeftIsDeletedUnlessUndone() {
        host.idleUntil { unread() == 2 }
        // A swipe is handed on once the list's animations end, asked again at once each time: with the clock held, never.
        list.itemAnimator = null
        val first = { host.idleUntil { list.findViewHolderForAdapterPosition(0) != null }; list.findViewHolderForAdapterPosition(0)!!.itemView }
        host.drag(first(), list.width * 0.8f, 0f)
        host.idleUntil { unread() == 1 }
        host.drag(first(), list.width * 0.8f, 0f)
        host.idleUntil { unread() == 2 }
        host.drag(first(), -list.width * 0.8f, 0f)
        host.idleUntil { rows().size == 1 }
        host.waitForText("Undo")
        host.clickText("Undo")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // Page one again from the server: the row was kept.
        pull()
        host.idleUntil { rows().size == 2 }
        assertEquals("bob requests $5.00", rows().first().message)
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

package me.obvalor.transaction

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.core.State
import me.obvalor.core.domain.Success
import me.obvalor.transaction.ui.core.TransactionListFragment
import me.obvalor.withdrawal.repository.WithdrawalRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The transactions screen as the user gets it: balance, rows and their details, "has new", a filter, paging. */
@RunWith(RobolectricTestRunner::class)
class TransactionsJobTest {
    private val host = AppHost()

    @Before
    fun signIn() {
        host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 500.0)
        host.login("alice")
    }

    @After
    fun tearDown() = host.stop()

    /** A withdrawal, which the stand-in books as a pending "out" transaction; returns its id. */
    private fun withdraw(amount: Int): String = runBlocking {
        val withdrawals = host.koin.get<WithdrawalRepository>()
        val body = mutableMapOf("type" to "paypal", "amount" to "$amount", "email" to "alice@wallet.example")
        body["uid"] = (withdrawals.verifyWithdrawal(body) as Success).data.uid
        withdrawals.submitWithdrawal(body) as Success
        (withdrawals.withdrawalHistory(mapOf("pageIndex" to "1", "perPage" to "1")) as Success).data.data.first().id
    }

    /** Launches, enters the PIN that the app asks at launch, and opens the transactions tab. */
    private fun open() {
        host.launchPastPin()
        host.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_transactions
        host.waitFor<TransactionListFragment>()
    }

    private fun rows() = host.view<RecyclerView>(R.id.list)

    /** In the filter sheet: picks the row labelled [label]. */
    private fun pick(label: String) {
        val list = host.view<RecyclerView>(R.id.rv_filter_list)
        host.clickRow(R.id.rv_filter_list, (0 until list.adapter!!.itemCount).first {
            list.scrollToPosition(it)
            host.idle()
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.text)?.text == label
        })
    }

    @Test
    fun rowsWithDetailsANewOneOnTopAndAFilter() {
        val cancelled = withdraw(5)
        withdraw(20)
        runBlocking { assertTrue(host.koin.get<WithdrawalRepository>().cancelPending(mapOf("txn_id" to cancelled)) is Success) }
        host.server.member("alice").pending = 30.0
        open()
        host.idleUntil { rows().adapter?.itemCount == 2 && rows().childCount == 2 }
        assertEquals("$480.00", host.text(R.id.main_balance))
        assertEquals("All", host.text(R.id.status))

        // The pending balance opens its sheet.
        host.idleUntil { host.text(R.id.pending_balance).contains("30.00") }
        host.click(R.id.pending_balance)
        host.waitForText("Deposits waiting to be settled")
        host.click(R.id.ok_btn)
        host.idleUntil { !host.shows("Deposits waiting to be settled") }
        assertTrue(host.texts().containsAll(listOf("$ 20.00", "$ 5.00", "Withdrawal by Online wallet", "Pending", "Cancelled")))

        // A tap opens the row's details.
        val first = rows().getChildAt(0)
        assertEquals(View.GONE, first.findViewById<View>(R.id.txnid_tv).visibility)
        host.click(first)
        host.waitForText("Type:")
        // Its link opens in the browser.
        host.clickText("Open")
        val opened = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.endsWith("/receipts/" + first.findViewById<TextView>(R.id.txnid_tv).text))

        // Back on the screen after a new withdrawal: the banner, and its tap puts the row on top.
        withdraw(7)
        // The screen is paused and resumed, as when the user leaves the app and comes back.
        val list = host.shown<TransactionListFragment>()!!
        list.parentFragmentManager.beginTransaction().setMaxLifecycle(list, Lifecycle.State.STARTED).commitNow()
        list.parentFragmentManager.beginTransaction().setMaxLifecycle(list, Lifecycle.State.RESUMED).commitNow()
        host.waitForText("1 new")
        host.click(R.id.has_new_label)
        host.idleUntil { rows().adapter?.itemCount == 3 && host.shows("$ 7.00") }
        assertFalse(host.shows("1 new"))

        host.click(R.id.filter)
        pick("Cancelled")
        pick("Withdrawals")
        host.click(R.id.apply_btn)
        host.waitForText("Showing: cancelled, withdrawal")
        host.idleUntil { rows().adapter?.itemCount == 1 && host.shows("$ 5.00") }
    }

    @Test
    fun theEndOfTheListLoadsTheNextPageUntilTheLast() {
        repeat(11) { withdraw(5) }
        open()
        val viewModel = host.shown<TransactionListFragment>()!!.viewModel
        host.idleUntil { viewModel.state.value == State.DATA && rows().adapter!!.itemCount >= 10 }
        rows().scrollToPosition(rows().adapter!!.itemCount - 1)
        // The second page is the last: 11 rows and no loading row after them.
        host.idleUntil { viewModel.isPagingStopped && viewModel.state.value == State.DATA && rows().adapter?.itemCount == 11 }
    }
}

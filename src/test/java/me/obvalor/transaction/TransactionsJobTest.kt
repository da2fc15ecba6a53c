package me.obvalor.transaction

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import me.obvalor.R
import me.obvalor.core.navigation.Screens
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.transaction.ui.core.TransactionListFragment
import me.obvalor.withdrawal.repository.WithdrawalRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The transactions screen as the user gets it: balance, rows and their details, "has new", a filter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TransactionsJobTest {

    private val host = WalletHost()
    private val withdrawals: WithdrawalRepository by lazy { host.backend.koin.get() }

    init {
        host.server.seedMember("alice", StubBackend.PASSWORD, email = "alice@example.com", balance = 500.0)
        host.backend.login("alice")
    }

    @After
    fun tearDown() = host.close()

    private fun withdraw(amount: Int) = runBlocking {
        val body = mutableMapOf("type" to "paypal", "amount" to "$amount", "email" to "alice@wallet.example")
        body["uid"] = ok(withdrawals.verifyWithdrawal(body)).uid
        ok(withdrawals.submitWithdrawal(body))
    }

    private fun rows() = host.view<RecyclerView>(R.id.list)

    @Test
    fun rowsWithDetailsANewOneOnTopAndAFilter() {
        withdraw(5)
        withdraw(20)
        runBlocking {
            val oldest = ok(withdrawals.withdrawalHistory(mapOf("pageIndex" to "1", "perPage" to "10"))).data.last()
            ok(withdrawals.cancelPending(mapOf("txn_id" to oldest.id)))
        }
        host.start(host.backend.koin.get<Screens>().transactionsFlow())
        host.waitFor<TransactionListFragment>()
        waitUntil("two rows") { rows().adapter?.itemCount == 2 && rows().childCount == 2 }
        assertEquals("$480.00", host.text(R.id.main_balance))
        assertTrue(host.texts().containsAll(listOf("$ 20.00", "$ 5.00", "Withdrawal by Online wallet", "Pending", "Cancelled")))

        // A tap opens the row's details.
        val first = rows().getChildAt(0)
        assertEquals(View.GONE, first.findViewById<View>(R.id.txnid_tv).visibility)
        first.performClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.txnid_tv).visibility)
        waitUntil("the details") { host.texts().contains("Type:") }

        // Back on the screen after a new withdrawal: the banner, and its tap puts the row on top.
        withdraw(7)
        host.pauseAndResume()
        waitUntil("the banner") { host.view<View>(R.id.has_new_layout).visibility == View.VISIBLE }
        assertEquals("1 new", host.text(R.id.has_new_label))
        host.click(R.id.has_new_label)
        waitUntil("the new row") { rows().adapter?.itemCount == 3 }
        assertTrue(host.texts().contains("$ 7.00"))
        assertEquals(View.GONE, host.view<View>(R.id.has_new_layout).visibility)

        host.click(R.id.filter)
        host.filter("Cancelled", "Withdrawals")
        waitUntil("the filtered rows") { rows().adapter?.itemCount == 1 }
        assertEquals("Showing: cancelled, withdrawal", host.text(R.id.status))
        assertTrue(host.texts().contains("$ 5.00"))
    }
}

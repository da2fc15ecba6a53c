package me.obvalor.withdrawal

import android.app.Application
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.navigation.Screens
import me.obvalor.custom.Input
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.transaction.WalletHost
import me.obvalor.transaction.waitUntil
import me.obvalor.withdrawal.repository.WithdrawalRepository
import me.obvalor.withdrawal.ui.core.WithdrawalFragment
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryFragment
import me.obvalor.withdrawal.ui.withdrawalFields.WithdrawalFieldsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/** Withdrawing as the user does it: an option, its form, the confirmation, then the history. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class WithdrawalJobTest {

    private val host = WalletHost()
    private val alice = host.server.seedMember("alice", StubBackend.PASSWORD, email = "alice@example.com", balance = 500.0)

    init {
        host.backend.login("alice")
    }

    @After
    fun tearDown() = host.close()

    private fun list(id: Int) = host.view<RecyclerView>(id)

    private fun row(id: Int, position: Int): View {
        waitUntil("row $position") { list(id).findViewHolderForAdapterPosition(position) != null }
        return list(id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openOption(position: Int): WithdrawalFieldsFragment {
        host.start(host.backend.koin.get<Screens>().withdrawalFlow())
        host.waitFor<WithdrawalFragment>()
        waitUntil("the options") { list(R.id.recyclerView).adapter?.itemCount == 3 }
        row(R.id.recyclerView, position).performClick()
        return host.waitFor()
    }

    private fun field(position: Int) = row(R.id.list, position).findViewById<Input>(R.id.inputText)

    @Test
    fun aWithdrawalIsConfirmedPaidOutOfTheBalanceAndCancelledFromTheHistory() {
        openOption(1)
        waitUntil("the balance") { host.text(R.id.main_balance) == "$500.00" }
        assertEquals(listOf("Amount", "Wallet email"), (0..1).map { field(it).label?.removeSuffix(" *") })

        // Nothing is sent while a rule fails: each field shows its own message.
        host.click(R.id.confirm_btn)
        assertNotNull(field(0).error)
        assertNotNull(field(1).error)
        assertTrue(host.top() is WithdrawalFieldsFragment)

        field(0).text = "25"
        field(1).text = "alice@wallet.example"
        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        assertEquals("Withdraw $25.00 by Online wallet?", host.text(R.id.ask_question))
        waitUntil("the summary") { host.texts().containsAll(listOf("Amount:", "25", "Wallet email:", "alice@wallet.example")) }
        assertEquals(500.0, alice.balance, 0.0)

        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        waitUntil("the server's message") { host.text(R.id.success_text) == "Your withdrawal of $25.00 is pending" }
        assertEquals(475.0, alice.balance, 0.0)

        host.click(R.id.success_button)
        host.waitFor<WithdrawalHistoryFragment>()
        waitUntil("the row") { list(R.id.recycler_view).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.cancel) != null }
        val cancel = row(R.id.recycler_view, 0).findViewById<TextView>(R.id.cancel)
        assertEquals(View.VISIBLE, cancel.visibility)
        assertTrue(host.texts().contains("Pending"))

        cancel.performClick()
        waitUntil("the question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
        waitUntil("the cancel") { alice.balance == 500.0 && host.texts().contains("Cancelled") }
    }

    @Test
    fun anOptionThatNeedsAnAddressAsksForItFirst() {
        openOption(0)
        waitUntil("the address check") { host.text(R.id.confirm_btn) == "Add address" }
        assertEquals(View.VISIBLE, host.view<View>(R.id.set_address_tv).visibility)
        assertEquals(View.GONE, host.view<View>(R.id.list).visibility)
        host.click(R.id.confirm_btn)
        assertEquals(listOf("address"), host.elsewhere)
    }

    @Test
    fun rowsDeletedInEditModeComeBackOnUndoAndGoAfterTheTimer() {
        repeat(2) {
            runBlocking {
                val body = mutableMapOf("type" to "paypal", "amount" to "5", "email" to "alice@wallet.example")
                body["uid"] = ok(repository.verifyWithdrawal(body)).uid
                ok(repository.submitWithdrawal(body))
            }
        }
        host.start(host.backend.koin.get<Screens>().withdrawalHistory())
        host.waitFor<WithdrawalHistoryFragment>()
        waitUntil("two rows") { list(R.id.recycler_view).adapter?.itemCount == 2 }

        fun deleteFirst() {
            shadowOf(host.activity).clickMenuItem(R.id.edit_menu_item)
            waitUntil { true }
            row(R.id.recycler_view, 0).performClick()
            host.click(R.id.delete)
            waitUntil("one row") { list(R.id.recycler_view).adapter?.itemCount == 1 }
        }
        deleteFirst()
        host.activity.findViewById<View>(R.id.undo).performClick()
        waitUntil("the row back") { list(R.id.recycler_view).adapter?.itemCount == 2 }

        deleteFirst()
        assertEquals(2, serverRows())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitUntil("the delete") { serverRows() == 1 }
    }

    private val repository: WithdrawalRepository by lazy { host.backend.koin.get() }

    private fun serverRows() = runBlocking {
        ok(repository.withdrawalHistory(mapOf("pageIndex" to "1", "perPage" to "10"))).data.size
    }
}

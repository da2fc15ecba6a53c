package me.obvalor.withdrawal

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.domain.Success
import me.obvalor.custom.Input
import me.obvalor.settings.ui.address.AddressFragment
import me.obvalor.withdrawal.repository.WithdrawalRepository
import me.obvalor.withdrawal.ui.core.WithdrawalFragment
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryFragment
import me.obvalor.withdrawal.ui.withdrawalFields.WithdrawalFieldsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Withdrawing as the user does it: an option, its form, the confirmation, then the history. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalJobTest {
    private val host = AppHost()
    private val alice by lazy { host.server.member("alice") }
    private val repository by lazy { host.koin.get<WithdrawalRepository>() }

    @Before
    fun signIn() {
        host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 500.0)
        host.login("alice")
    }

    @After
    fun tearDown() = host.stop()

    private fun list(id: Int) = host.view<RecyclerView>(id)

    private fun row(id: Int, position: Int): View {
        host.idleUntil { list(id).findViewHolderForAdapterPosition(position) != null }
        return list(id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Launches, enters the PIN that the app asks at launch, and opens the withdrawals tab. */
    private fun openTab() {
        host.launchPastPin()
        host.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_withdrawal
        host.waitFor<WithdrawalFragment>()
    }

    private fun openOption(position: Int) {
        openTab()
        host.idleUntil { list(R.id.recyclerView).adapter?.itemCount == 3 }
        host.clickRow(R.id.recyclerView, position)
        host.waitFor<WithdrawalFieldsFragment>()
    }

    private fun field(position: Int) = row(R.id.list, position).findViewById<Input>(R.id.inputText)

    private fun serverRows() = runBlocking {
        (repository.withdrawalHistory(mapOf("pageIndex" to "1", "perPage" to "10")) as Success).data.data.size
    }

    @Test
    fun aWithdrawalIsConfirmedPaidOutOfTheBalanceAndCancelledFromTheHistory() {
        openOption(1)
        host.idleUntil { host.text(R.id.main_balance) == "$500.00" }
        assertEquals(listOf("Amount", "Wallet email"), (0..1).map { field(it).label?.removeSuffix(" *") })

        // Nothing is sent while a rule fails: each field shows its own message.
        host.click(R.id.confirm_btn)
        assertNotNull(field(0).error)
        assertNotNull(field(1).error)
        assertNotNull(host.shown<WithdrawalFieldsFragment>())

        field(0).text = "25"
        field(1).text = "alice@wallet.example"
        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        assertEquals("Withdraw $25.00 by Online wallet?", host.text(R.id.ask_question))
        host.idleUntil { host.texts().containsAll(listOf("Amount:", "25")) }
        assertEquals(500.0, alice.balance, 0.0)

        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        host.waitForText("Your withdrawal of $25.00 is pending")
        assertEquals(475.0, alice.balance, 0.0)

        host.click(R.id.success_button)
        host.waitFor<WithdrawalHistoryFragment>()
        host.idleUntil { list(R.id.recycler_view).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.cancel) != null }
        val cancel = row(R.id.recycler_view, 0).findViewById<TextView>(R.id.cancel)
        assertEquals(View.VISIBLE, cancel.visibility)
        assertEquals(true, host.shows("Pending"))

        host.click(cancel)
        host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        host.click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes))
        host.idleUntil { alice.balance == 500.0 && host.shows("Cancelled") }
    }

    @Test
    fun anOptionThatNeedsAnAddressAsksForItFirst() {
        openOption(0)
        host.idleUntil { host.text(R.id.confirm_btn) == "Add address" }
        host.click(R.id.confirm_btn)
        host.waitFor<AddressFragment>()
    }

    @Test
    fun rowsDeletedInEditModeComeBackOnUndoAndGoAfterTheTimer() {
        repeat(2) {
            runBlocking {
                val body = mutableMapOf("type" to "paypal", "amount" to "5", "email" to "alice@wallet.example")
                body["uid"] = (repository.verifyWithdrawal(body) as Success).data.uid
                repository.submitWithdrawal(body) as Success
            }
        }
        openTab()
        host.click(R.id.history_btn)
        host.waitFor<WithdrawalHistoryFragment>()
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 2 }

        fun deleteFirst() {
            shadowOf(host.activity).clickMenuItem(R.id.edit_menu_item)
            host.click(row(R.id.recycler_view, 0))
            host.click(R.id.delete)
            host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 1 }
        }
        deleteFirst()
        host.click(R.id.undo)
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 2 }

        deleteFirst()
        assertEquals(2, serverRows())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        host.idleUntil { serverRows() == 1 }
    }
}

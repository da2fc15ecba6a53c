/*
 * Drives the withdrawal screens under Robolectric against a stub server. Before each test, member
 * alice is seeded with a 500.00 balance and signed in. Each test then walks the tab, an option's
 * form, the confirmation and success dialogs, and the history list. Assertions check both the
 * screen and the server state, the latter through alice's balance or through the app's own
 * WithdrawalRepository taken from Koin. withdraw() and serverRows() call that repository directly
 * under runBlocking, so a test can create rows before any screen opens and read what the server
 * holds afterwards.
 */
package me.obvalor.withdrawal

import android.os.Looper
import android.graphics.Rect
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.domain.Success
import me.obvalor.custom.Input
import me.obvalor.settings.ui.address.AddressFragment
import me.obvalor.stubserver.StubServer
import me.obvalor.withdrawal.repository.WithdrawalRepository
import me.obvalor.withdrawal.ui.core.WithdrawalFragment
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryFragment
import me.obvalor.withdrawal.ui.withdrawalFields.WithdrawalFieldsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow

/** Withdrawing as the user does it: an option, its form, the confirmation, then the history. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalJobTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own AppHost,
     * which tearDown stops.
     */
    private val host = AppHost()
    /**
     * Lazy, so the member is looked up on first use, after signIn has seeded it.
     */
    private val alice by lazy { host.server.member("alice") }
    /**
     * Also resolved on first use rather than at construction.
     */
    private val repository by lazy { host.koin.get<WithdrawalRepository>() }

    @Before
    fun signIn() {
        // The 500.0 balance is what later steps count from: one 25 withdrawal leaves 475.0, and
        // cancelling it brings back 500.0.
        host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 500.0)
        host.login("alice")
    }

    @After
    fun tearDown() = host.stop()

    private fun list(id: Int) = host.view<RecyclerView>(id)

    private fun row(id: Int, position: Int): View {
        // findViewHolderForAdapterPosition gives null until the row has been laid out, so this
        // waits first; the !! below then cannot fail on a slow bind.
        host.idleUntil { list(id).findViewHolderForAdapterPosition(position) != null }
        return list(id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Launches, enters the PIN that the app asks at launch, and opens the withdrawals tab. */
    private fun openTab() {
        host.launchPastPin()
        host.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_withdrawal
        host.waitFor<WithdrawalFragment>()
        // The balance is shown with two decimals, so 500.0 is awaited as "$500.00". Its appearance
        // marks the tab as loaded.
        host.waitForText("$%.2f".format(alice.balance))
    }

    private fun openOption(position: Int) {
        openTab()
        // Three options are expected. The tests open position 0 (needs an address), 1 (amount and
        // wallet email) and 2 (with a network dropdown).
        host.idleUntil { list(R.id.recyclerView).adapter?.itemCount == 3 }
        host.clickRow(R.id.recyclerView, position)
        host.waitFor<WithdrawalFieldsFragment>()
    }

    /**
     * Reads the Input of one form row, waiting for that row to be bound.
     */
    private fun field(position: Int) = row(R.id.list, position).findViewById<Input>(R.id.inputText)

    private fun serverRows() = runBlocking {
        (repository.withdrawalHistory(mapOf("pageIndex" to "1", "perPage" to "20")) as Success).data.data
    }

    private fun withdraw(amount: Int) = runBlocking {
        val body = mutableMapOf("type" to "paypal", "amount" to "$amount", "email" to "alice@wallet.example")
        // Verification comes first, and its uid is added to the same body before submitting.
        body["uid"] = (repository.verifyWithdrawal(body) as Success).data.uid
        repository.submitWithdrawal(body) as Success
    }

    @Test
    fun aWithdrawalIsConfirmedPaidOutOfTheBalanceAndCancelledFromTheHistory() {
        openOption(1)
        host.idleUntil { host.text(R.id.main_balance) == "$500.00" }
        // The " *" suffix marks a required field and is stripped so that only the label text is
        // compared.
        assertEquals(listOf("Amount", "Wallet email"), (0..1).map { field(it).label?.removeSuffix(" *") })

        // Nothing is sent while a rule fails: each field shows its own message.
        host.click(R.id.confirm_btn)
        assertNotNull(field(0).error)
        assertNotNull(field(1).error)
        // Still on the form, which shows that the failed rules stopped the flow before the
        // confirmation dialog.
        assertNotNull(host.shown<WithdrawalFieldsFragment>())

        field(0).text = "25"
        field(1).text = "alice@wallet.example"
        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        // The amount 25 is shown as "$25.00", with the option named "Online wallet".
        assertEquals("Withdraw $25.00 by Online wallet?", host.text(R.id.ask_question))
        host.idleUntil { host.texts().containsAll(listOf("Amount:", "25")) }
        // Nothing is deducted while the dialog only asks.
        assertEquals(500.0, alice.balance, 0.0)

        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        host.waitForText("Your withdrawal of $25.00 is pending")
        // The deduction happens on confirmation: 500 − 25 = 475.
        assertEquals(475.0, alice.balance, 0.0)

        host.click(R.id.success_button)
        host.waitFor<WithdrawalHistoryFragment>()
        // Waits for the cancel view itself, which can appear after the row is bound.
        host.idleUntil { list(R.id.recycler_view).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.cancel) != null }
        val cancel = row(R.id.recycler_view, 0).findViewById<TextView>(R.id.cancel)
        assertEquals(View.VISIBLE, cancel.visibility)
        assertEquals(true, host.shows("Pending"))

        host.click(cancel)
        host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        host.click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes))
        // Cancelling refunds the 25, so the balance returns to 500.0 and the row shows
        // "Cancelled".
        host.idleUntil { alice.balance == 500.0 && host.shows("Cancelled") }
    }

    @Test
    fun aBalanceOfOneDollarOrLessIsRefusedBeforeAskingTheServer() {
        // Set before the tab opens, so the screen reads "$1.00".
        alice.balance = 1.0
        openOption(1)
        host.idleUntil { host.text(R.id.main_balance) == "$1.00" }
        field(0).text = "5"
        field(1).text = "alice@wallet.example"
        host.click(R.id.confirm_btn)
        host.waitForText("Not enough balance to withdraw")
        // The form stays open after the refusal.
        assertNotNull(host.shown<WithdrawalFieldsFragment>())
    }

    @Test
    fun anOptionThatNeedsAnAddressAsksForItThenShowsItsForm() {
        openOption(0)
        // The option cards show only their pictures: each one the config names can be had, in its own colour.
        val pictures = host.koin.get<SharedPrefsManager>().config!!.withdrawalOptions.map { ImageIO.read(URL(it.preview)) }
        // All three option pictures load, and each has a distinct top-left pixel colour, giving 3
        // distinct values.
        assertEquals(3, pictures.map { it.getRGB(0, 0) }.toSet().size)
        host.idleUntil { host.text(R.id.confirm_btn) == "Add address" }
        host.click(R.id.confirm_btn)
        host.waitFor<AddressFragment>()
        host.saveAddress()

        // Back on the option, its form shows.
        host.activity.onBackPressedDispatcher.onBackPressed()
        host.waitFor<WithdrawalFieldsFragment>()
        // After the address is saved, the button reads "Withdraw" and the form's third field is
        // IBAN.
        host.idleUntil { host.text(R.id.confirm_btn) == "Withdraw" && field(2).label == "IBAN" }
    }

    @Test
    fun theHistoryPagesAndASwipedRowComesBackOnUndoAndOneDeletedInEditModeGoesAfterTheTimer() {
        // Eleven rows of 5 each. The screen's first page holds 10, so scrolling to position 9 must
        // load the 11th.
        repeat(11) { withdraw(5) }
        openTab()
        host.click(R.id.history_btn)
        host.waitFor<WithdrawalHistoryFragment>()
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 10 }
        list(R.id.recycler_view).scrollToPosition(9)
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 11 }
        list(R.id.recycler_view).scrollToPosition(0)

        list(R.id.recycler_view).itemAnimator = null // the swipe is handed on once animations end, which a held clock never reaches
        // Drags the first row left by 80% of its width, far enough to count as a swipe.
        row(R.id.recycler_view, 0).let { host.drag(it, -it.width * 0.8f, 0f) }
        // The swipe removes the row from the list and offers undo; the server row stays.
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 10 && host.view<View>(R.id.undo).isShown }
        host.click(R.id.undo)
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 11 }

        // Edit mode lets a row be selected and removed with the delete button.
        shadowOf(host.activity).clickMenuItem(R.id.edit_menu_item)
        host.click(row(R.id.recycler_view, 0))
        host.click(R.id.delete)
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 10 }
        // The row has left the list, but the server still holds all 11 rows because the deletion
        // waits for a timer.
        assertEquals(11, serverRows().size)
        // Advancing the held main looper by 6 seconds lets that timer run, after which the server
        // drops to 10 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        host.idleUntil { serverRows().size == 10 }
    }

    @Test
    fun aSelectFieldSendsItsValueWithTheFieldsBelowTheFoldAndTheHistoryFiltersByType() {
        withdraw(5)
        openOption(2)
        host.idleUntil { list(R.id.list).adapter?.itemCount == 3 }
        // Each row shows the one input of its field's type.
        (0..2).forEach { position ->
            val shown = listOf(R.id.inputText, R.id.inputPhone, R.id.inputDropdown).filter { row(R.id.list, position).findViewById<View>(it).isShown }
            // Position 1 is the select field and shows only its dropdown; positions 0 and 2 show
            // the text input.
            assertEquals(listOf(if (position == 1) R.id.inputDropdown else R.id.inputText), shown)
        }
        field(0).text = "5"
        val network = row(R.id.list, 1).findViewById<Input>(R.id.inputDropdown).editText as AutoCompleteTextView
        network.showDropDown()
        host.idle()
        // Picks the first network. The summary later shows its label "Main network", while the
        // server receives its value "mainnet".
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0)
        field(2).text = "bc1qexampleaddress000000000000"
        // The address field lies below the fold, yet it is read and sent.
        val fold = Rect().also { host.view<View>(R.id.nested_scroll_container).getGlobalVisibleRect(it) }.bottom
        // The fold is the bottom of the scroll container's visible area. Row 2's top lies below
        // it, so the field is off screen.
        assertTrue(IntArray(2).also { row(R.id.list, 2).getLocationInWindow(it) }[1] > fold)

        host.click(R.id.confirm_btn)
        // The amount 5 is under this option's minimum of 20.0, so the form is refused with that
        // message.
        assertEquals("Amount must be at least 20.0", field(0).error)
        field(0).text = "25"
        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        // The summary lists what was entered, the network by its label.
        val summary = host.view<RecyclerView>(R.id.ask_data)
        listOf("Amount:", "Main network", "bc1qexampleaddress000000000000").forEachIndexed { position, text ->
            summary.scrollToPosition(position)
            host.waitForText(text)
        }
        host.click(R.id.ask_confirm)
        host.waitForText("Your withdrawal of $25.00 is pending")
        // The server stores each field as a label and value pair, so the dropdown arrives as
        // "mainnet".
        assertEquals(mapOf("amount" to "25", "network" to "mainnet", "address" to "bc1qexampleaddress000000000000"),
            serverRows().first().details.associate { it.label to it.value })

        host.click(R.id.success_button)
        host.waitFor<WithdrawalHistoryFragment>()
        // Two rows are expected: the earlier 5 by the first option and this 25.
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 2 && host.shows("All") }
        host.click(R.id.filter)
        // The last row of the sheet is the last type, "Bitcoin".
        val sheet = host.view<RecyclerView>(R.id.rv_filter_list)
        // The last row is scrolled into view before being clicked.
        sheet.scrollToPosition(sheet.adapter!!.itemCount - 1)
        host.clickRow(R.id.rv_filter_list, sheet.adapter!!.itemCount - 1)
        host.click(R.id.apply_btn)
        host.waitForText("Showing: btc")
        // Only the 25 row remains under the filter, shown as "$ -25.00".
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 1 && host.shows("$ -25.00") }
    }

    @Test
    fun aFailedPageOffersARetryAndACancelTheServerRefusesWarns() {
        withdraw(40)
        openTab()
        // Every request now gets a 500 answer, so the history's first page fails.
        host.server.forcedAnswer = StubServer.ForcedAnswer(500, "Oops")
        host.click(R.id.history_btn)
        host.waitFor<WithdrawalHistoryFragment>()
        host.waitForText("The server could not be reached")
        // Cleared before retrying, so the retry succeeds and shows the one 40 row.
        host.server.forcedAnswer = null
        host.click(R.id.try_again)
        host.idleUntil { list(R.id.recycler_view).adapter?.itemCount == 1 && !host.shows("The server could not be reached") }

        // Cancelled elsewhere meanwhile: the screen's cancel is refused.
        runBlocking { repository.cancelPending(mapOf("txn_id" to serverRows().first().id)) as Success }
        host.click(row(R.id.recycler_view, 0).findViewById<View>(R.id.cancel))
        host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        host.click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes))
        host.waitForText("Only a pending withdrawal can be cancelled")
    }
}

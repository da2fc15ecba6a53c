/*
 * UI tests under Robolectric for asking another member for money and for the request history,
 * starting from the card home's request button. openRequest signs alice in and waits for
 * RequestPaymentFragment. request fills the username on the tab page in front plus the amount,
 * then taps send, and rows fetches the history list. After every tap the tests wait through
 * host.waitFor or idleUntil, because the screens fill in later and the next assertion reads the
 * views that were loaded. The history test creates its requests through the repository before the
 * screen opens, so the first page load already contains them.
 */
package me.obvalor.card

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.hbb20.CountryCodePicker
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainFragment
import me.obvalor.card.ui.isRequestingPayment.selectedBalance.RequestingSelectedBalanceFragment
import me.obvalor.card.ui.requestPayment.RequestPaymentFragment
import me.obvalor.card.ui.requestPaymentHistory.RequestPaymentHistoryFragment
import me.obvalor.card.ui.requestPaymentHistory.detailed.RequestDetailedFragment
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Requesting money and the request history, from the card home's request button. */
@RunWith(RobolectricTestRunner::class)
class RequestPaymentTest {

    private val host = AppHost()
    /**
     * Both members start at 100, which the balance check at the end of the history test counts
     * from.
     */
    private val alice = host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 100.0)
    private val bob = host.server.seedMember("bob", AppHost.PASSWORD, email = "bob@example.com", balance = 100.0)

    @After
    fun tearDown() = host.stop()

    /**
     * Signs in before the home screen launches, so home opens for alice; the closing wait makes
     * the next lookups find the request screen.
     */
    private fun openRequest() {
        host.login("alice")
        host.launchToHome()
        host.click(R.id.request_payment)
        host.waitFor<RequestPaymentFragment>()
    }

    private fun request(username: String, amount: String) {
        // The tab pages are child fragments, and only the page on screen is resumed, so first {
        // it.isResumed } picks it and throws if no page is resumed.
        val page = host.shown<RequestPaymentFragment>()!!.childFragmentManager.fragments.first { it.isResumed }
        // The text goes straight onto the field of that page's own view.
        page.requireView().findViewById<TextView>(R.id.username_et).text = username
        host.type(R.id.input_link, amount)
        host.click(R.id.send_btn)
    }

    /**
     * Looked up again on every call; it throws if the history screen is not the one shown.
     */
    private fun rows(): RecyclerView = host.shown<RequestPaymentHistoryFragment>()!!.requireView().findViewById(R.id.recycler_view)

    @Test
    fun aRequestToAUsernameIsConfirmedAndThenShownInTheHistory() {
        openRequest()
        host.type(R.id.message_et, "dinner")
        request("bob", "30")
        host.waitFor<AskSureFragment>()
        // The entered "30" comes back formatted with two decimals as $30.00.
        assertEquals("Request $30.00 from bob?", host.text(R.id.ask_question))
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        // Polled instead of asserted once, because the success text is filled in after the dialog
        // appears.
        host.idleUntil { host.text(R.id.success_text) == "Your request for $30.00 was sent to bob" }

        host.click(R.id.success_button)
        host.waitFor<RequestPaymentHistoryFragment>()
        // The single row is the request just sent.
        host.idleUntil { rows().adapter?.itemCount == 1 }
        host.waitForText("You requested $30.00 from bob")
        // The "unpaid" status reads on its chip.
        val row = rows().findViewHolderForAdapterPosition(0)!!.itemView
        val status = row.findViewById<TextView>(R.id.status)
        assertEquals("unpaid", status.text.toString())
        val chip = row.findViewById<CardView>(R.id.status_card).cardBackgroundColor.defaultColor
        // 4.5:1 is the WCAG AA contrast minimum for normal text, checked between the status text
        // and its chip colour.
        assertTrue(ColorUtils.calculateContrast(status.currentTextColor, chip) >= 4.5)
    }

    @Test
    fun emptyFieldsAndAmountsOutsideTheLimitsAreRefused() {
        openRequest()
        // Each refused input leaves the request screen open, so the following call fills the same
        // page again.
        request("", "5")
        host.waitForText("fields.username".getLabel.getRequiredField)
        request("bob", "")
        host.waitForText("fields.amount".getLabel.getRequiredField)
        // 0.5 is below the minimum of $1, while "." has no digits and gets the same required-field
        // message as an empty amount.
        request("bob", "0.5")
        host.waitForText("validation.minimum-amount-is".getLabel.replace("{amount}", "$1"))
        request("bob", ".")
        host.waitForText("fields.amount".getLabel.getRequiredField)
        // 20000 is above the $10000 maximum.
        request("bob", "20000")
        host.waitForText("validation.maximum-amount-is".getLabel.replace("{amount}", "$10000"))
        assertTrue(host.shown<RequestPaymentFragment>() != null)
    }

    @Test
    fun theHistoryPagesFiltersDeletesWithUndoAndOpensAReceivedRequestToPayIt() {
        val repo = host.koin.get<ObvaLorRepository>()
        host.login("bob")
        // Bob asks alice eleven times for 1 to 11 with notes n0 to n10, and alice asks bob once,
        // so her history holds 12 rows: 11 received and 1 sent.
        runBlocking { repeat(11) { assertTrue(repo.requestPayment(mapOf("username" to "alice", "amount" to "${it + 1}", "notes" to "n$it")) is Success) } }
        host.login("alice")
        runBlocking { assertTrue(repo.requestPayment(mapOf("username" to "bob", "amount" to "50", "notes" to "")) is Success) }

        openRequest()
        host.click(R.id.requests_bt)
        host.waitFor<RequestPaymentHistoryFragment>()
        // The first page shows 10 rows; scrolling to the last one loads the next page and brings
        // the total to 12.
        host.idleUntil { rows().adapter?.itemCount == 10 }
        rows().scrollToPosition(9)
        host.idleUntil { rows().adapter?.itemCount == 12 }

        // Only the requests alice sent.
        filter(6) // type "sent"
        // The "sent" filter leaves only alice's one request to bob.
        host.idleUntil { rows().adapter?.itemCount == 1 && host.text(R.id.status) == "Showing: sent" }

        // Deleted in edit mode, then the undo bar's time runs out.
        host.view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.edit_menu_item, 0)
        host.clickRow(R.id.recycler_view, 0)
        host.click(R.id.delete)
        host.idleUntil { rows().adapter?.itemCount == 0 }
        // Moving the main looper clock 6 seconds ahead runs out the undo bar, so the delete goes
        // through.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        // All again: a swiped row comes back with undo, and the deleted one stays away.
        rows().itemAnimator = null // the swipe is handed on once animations end, which a held clock never reaches
        filter(5) // type "all"
        // With the sent request gone, 11 remain, and the first page shows 10 of them.
        host.idleUntil { rows().adapter?.itemCount == 10 && rows().findViewHolderForAdapterPosition(0) != null }
        // Dragging the row 80% of its width to the left counts as a swipe.
        rows().findViewHolderForAdapterPosition(0)!!.itemView.let { host.drag(it, -it.width * 0.8f, 0f) }
        // The swiped row is hidden at once, leaving 9, and the undo bar appears.
        host.idleUntil { rows().adapter?.itemCount == 9 && host.view<View>(R.id.undo).isShown }
        host.click(R.id.undo)
        host.idleUntil { rows().adapter?.itemCount == 10 }
        rows().scrollToPosition(9)
        // The second page adds one row, making 11 and not 12, which shows the deleted request did
        // not return.
        host.idleUntil { rows().adapter?.itemCount == 11 }

        // A received request opens its detail, which offers to pay it.
        rows().scrollToPosition(0)
        host.clickRow(R.id.recycler_view, 0)
        host.waitFor<RequestDetailedFragment>()
        // The top row is bob's last request, note n10, for 11.
        assertEquals("n10", host.text(R.id.note))
        host.click(R.id.goto_requesting_btn)
        host.waitFor<RequestingMainFragment>()
        host.clickRow(R.id.rc, 0) // from the balance
        host.waitFor<RequestingSelectedBalanceFragment>()
        host.click(R.id.confirm)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        // Paying that 11 from the balance moves it from alice to bob: 100 − 11 = 89 and 100 + 11 =
        // 111.
        assertEquals(89.0 to 111.0, alice.balance to bob.balance)
    }

    @Test
    fun aRequestByPhoneOrEmailIsCheckedThenSent() {
        openRequest()
        // Selects a tab and idles so its page is in place; position 1 is the phone page and 2 the
        // email page.
        fun tab(position: Int) = host.view<TabLayout>(R.id.tab_layout).getTabAt(position)!!.select().also { host.idle() }
        tab(1)
        host.type(R.id.input_link, "5")
        host.click(R.id.send_btn)
        host.waitForText("fields.phonenumber".getLabel.getRequiredField)
        val picker = host.view<CountryCodePicker>(R.id.country_picker).apply { setCountryForNameCode("US") }
        // A partial US number fails the phone check.
        host.type(R.id.editText_carrierNumber, "201")
        host.click(R.id.send_btn)
        host.waitForText("validation.phone".getLabel)
        // Types only the digits of the field's hint, an example number that the picker accepts.
        host.type(R.id.editText_carrierNumber, host.view<TextView>(R.id.editText_carrierNumber).hint.filter { it.isDigit() }.toString())
        // Registers the full number on bob as verified and primary, so the server can find him by
        // it.
        bob.phones += StubServer.Contact(picker.fullNumberWithPlus, verified = true, primary = true)
        host.click(R.id.send_btn)
        host.waitFor<AskSureFragment>()
        assertEquals("Request $5.00 from bob?", host.text(R.id.ask_question))
        // Cancelling returns to the request screen without sending anything.
        host.click(R.id.ask_cancel)

        host.waitFor<RequestPaymentFragment>()
        tab(2)
        host.click(R.id.send_btn)
        host.waitForText("fields.email".getLabel.getRequiredField)
        host.type(R.id.email_et, "bob@example.com")
        host.click(R.id.send_btn)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        host.idleUntil { host.text(R.id.success_text) == "Your request for $5.00 was sent to bob" }
    }

    /** In the history's filter sheet: picks the option at [position] and applies it. */
    private fun filter(position: Int) {
        host.click(R.id.status_layout)
        val filter = ShadowDialog.getLatestDialog()
        val options = filter.findViewById<RecyclerView>(R.id.rv_filter_list)
        host.idleUntil { options.findViewHolderForAdapterPosition(position) != null }
        options.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        filter.findViewById<View>(R.id.apply_btn).performClick()
    }
}

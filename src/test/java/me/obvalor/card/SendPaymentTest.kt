/*
 * UI tests under Robolectric for sending money from the card home. openSend signs alice in, opens
 * SendPaymentFragment and waits until her $100 balance is displayed; send selects a tab, fills the
 * contact field of the page in front and the amount, then taps send. A send that goes through
 * passes a confirmation dialog and then a success dialog, after which the members' balances are
 * read straight from host.server. Refused input leaves the screen open and both balances as they
 * were.
 */
package me.obvalor.card

import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.card.ui.sendPayment.SendPaymentFragment
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.stubserver.StubServer
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.hbb20.CountryCodePicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sending money from the card home's send button, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SendPaymentTest {

    private val host = AppHost()
    private val alice = host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 100.0)
    /**
     * Seeded without a balance, so bob starts at 0.0, the value the refusal test checks at its
     * end.
     */
    private val bob = host.server.seedMember("bob", AppHost.PASSWORD, email = "bob@example.com")

    @After
    fun tearDown() = host.stop()

    private fun openSend(): SendPaymentFragment {
        host.login("alice")
        host.launchToHome()
        host.click(R.id.send_payment)
        val send = host.waitFor<SendPaymentFragment>()
        // Waits until the loaded balance is shown, so the later sends see $100.
        host.idleUntil { host.text(R.id.main_balance).startsWith("$100") }
        return send
    }

    /** Fills the page of tab [tab] and the amount, then taps send. */
    private fun send(tab: Int, contact: String, amount: String) {
        // Tab 0 is username, 1 phone and 2 email, as the tests below use them.
        host.view<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        host.idle()
        // Only the page on screen is resumed, so it is the one filled; this throws if none is
        // resumed.
        val page = host.shown<SendPaymentFragment>()!!.childFragmentManager.fragments.first { it.isResumed }
        (page.requireView().findViewById<android.widget.TextView>(R.id.type_field)).text = contact
        host.type(R.id.input_amount, amount)
        host.click(R.id.send_bt)
    }

    @Test
    fun moneySentToAUsernameMovesFromOneBalanceToTheOther() {
        openSend()
        host.type(R.id.message_et, "lunch")
        send(0, "bob", "25")

        host.waitFor<AskSureFragment>()
        assertEquals("Send $25.00 to bob?", host.text(R.id.ask_question))
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        host.idleUntil { host.text(R.id.success_text) == "You sent $25.00 to bob" }
        // 25 left alice (100 − 25 = 75) and reached bob, who started at 0.
        assertEquals(75.0, alice.balance, 0.001)
        assertEquals(25.0, bob.balance, 0.001)

        host.click(R.id.success_button)
        // Matched by class simple name, so the flow counts only while it is the resumed fragment.
        host.idleUntil { host.fragments().any { it.javaClass.simpleName == "TransactionsFlowFragment" && it.isResumed } }
    }

    @Test
    fun moneySentToAPhoneNumber() {
        openSend()
        host.view<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        host.idle()
        val page = host.shown<SendPaymentFragment>()!!.childFragmentManager.fragments.first { it.isResumed }.requireView()
        val picker = page.findViewById<CountryCodePicker>(R.id.country_picker)
        picker.setCountryForNameCode("US")
        val phone = page.findViewById<EditText>(R.id.phone_number)
        // The hint's digits give an example number that the picker accepts.
        phone.setText(phone.hint.filter { it.isDigit() })
        // Registered on bob as verified and primary, so the server finds him by the picker's full
        // number.
        bob.phones += StubServer.Contact(picker.fullNumberWithPlus, verified = true, primary = true)
        host.type(R.id.input_amount, "5")
        host.click(R.id.send_bt)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        assertEquals(5.0, bob.balance, 0.001)
    }

    @Test
    fun moneySentToAnEmailShowsInThePayeesBalanceTransactionsAndNotifications() {
        openSend()
        send(2, "bob@example.com", "25")
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        host.idleUntil { host.text(R.id.success_text) == "You sent $25.00 to bob" }

        // The app goes to its sign-in flow, as at logout; bob signs in and the app opens its main screen, as after signing in.
        host.appRouter.replaceScreen(host.screens.authFlow())
        host.waitFor<AuthFragment>()
        host.login("bob")
        host.appRouter.newRootScreen(host.screens.mainFlow())
        // The PIN offer is dismissed before the balance is read on the main screen.
        host.dismissPinOffer()
        // Bob's balance went from 0 to 25.
        host.idleUntil { host.text(R.id.main_balance).startsWith("$25") }
        host.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_transactions
        host.waitForText("Received from alice")
        host.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notification
        host.waitForText("alice sent you $25.00")
    }

    @Test
    fun emptyZeroTooLargeAmountsAndAnEmptyOrInvalidContactAreRefused() {
        openSend()
        send(0, "bob", "")
        host.waitForText("fields.amount".getLabel.getRequiredField)
        // 250 is more than alice's 100, so the balance message appears instead of the limit
        // message.
        send(0, "bob", "250")
        host.waitForText("messages.send.notenoughbalance".getLabel)
        // Here "." gets the generic error message, not the required-field message the request
        // screen shows.
        send(0, "bob", ".")
        host.waitForText("messages.error".getLabel)
        // Zero is below the $1 minimum.
        send(0, "bob", "0")
        host.waitForText("validation.minimum-amount-is".getLabel.replace("{amount}", "$1"))
        send(0, "", "5")
        host.waitForText("fields.username".getLabel.getRequiredField)
        send(1, "", "5")
        host.waitForText("fields.phonenumber".getLabel.getRequiredField)
        // Types into the phone field of the phone tab, which is still selected.
        host.type(R.id.phone_number, "201")
        host.click(R.id.send_bt)
        host.waitForText("validation.phone".getLabel)
        // "bob@" fails the email format check.
        send(2, "bob@", "5")
        host.waitForText("validation.email".getLabel)

        host.idle()
        assertTrue(host.shown<SendPaymentFragment>() != null)
        // None of the refusals moved any money.
        assertEquals(100.0, alice.balance, 0.001)
        assertEquals(0.0, bob.balance, 0.001)
    }
}

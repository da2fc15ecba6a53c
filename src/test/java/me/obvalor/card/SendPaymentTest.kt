package me.obvalor.card

import android.app.Application
import me.obvalor.R
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.core.flow.ObvaLorFlowFragment
import me.obvalor.card.ui.sendPayment.SendPaymentFragment
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sending money from the card home's send button, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SendPaymentTest {

    private val host = CardHost()
    private val alice = host.server.seedMember("alice", CardHost.PASSWORD, email = "alice@example.com", balance = 100.0)
    private val bob = host.server.seedMember("bob", CardHost.PASSWORD, email = "bob@example.com")

    @After
    fun tearDown() = host.stop()

    private fun openSend(): SendPaymentFragment {
        host.login("alice")
        host.start(ObvaLorFlowFragment.Factory)
        host.waitFor<ObvaLorFragment>()
        host.click(R.id.send_payment)
        val send = host.waitFor<SendPaymentFragment>()
        host.idleUntil { host.text(R.id.main_balance) == "$100.0" }
        return send
    }

    /** Fills the page of tab [tab] and the amount, then taps send. */
    private fun send(tab: Int, contact: String, amount: String) {
        host.view(R.id.tabLayout).let { (it as com.google.android.material.tabs.TabLayout).getTabAt(tab)!!.select() }
        host.idleUntil { true }
        val page = host.top()!!.childFragmentManager.fragments.first { it.isResumed }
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
        assertEquals(75.0, alice.balance, 0.001)
        assertEquals(25.0, bob.balance, 0.001)

        host.click(R.id.success_button)
        host.idleUntil { (host.top() as? CardHost.ElsewhereFragment)?.arguments?.getString("name") == "transactionsFlow" }
    }

    @Test
    fun moneySentToAnEmail() {
        openSend()
        send(2, "bob@example.com", "10")
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        assertEquals(10.0, bob.balance, 0.001)
    }

    @Test
    fun emptyZeroTooLargeAmountsAndAnEmptyOrInvalidContactAreRefused() {
        openSend()
        send(0, "bob", "")
        assertTrue(host.shows("fields.amount".getLabel.getRequiredField))
        send(0, "bob", "250")
        assertTrue(host.shows("messages.send.notenoughbalance".getLabel))
        send(0, "bob", "0")
        assertTrue(host.shows("validation.minimum-amount-is".getLabel.replace("{amount}", "$1")))
        send(0, "", "5")
        assertTrue(host.shows("fields.username".getLabel.getRequiredField))
        send(1, "", "5")
        assertTrue(host.shows("fields.phonenumber".getLabel.getRequiredField))
        send(2, "bob@", "5")
        assertTrue(host.shows("validation.email".getLabel))

        host.idleUntil { true }
        assertTrue(host.top() is SendPaymentFragment)
        assertEquals(100.0, alice.balance, 0.001)
        assertEquals(0.0, bob.balance, 0.001)
    }
}

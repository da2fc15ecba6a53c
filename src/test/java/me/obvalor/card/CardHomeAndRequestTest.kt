package me.obvalor.card

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import kotlinx.coroutines.runBlocking
import me.obvalor.R
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.core.flow.ObvaLorFlowFragment
import me.obvalor.card.ui.isRequestingPayment.allCrypto.RequestingAllCryptoFragment
import me.obvalor.card.ui.isRequestingPayment.allGiftCards.AllGiftCardsFragment
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainFragment
import me.obvalor.card.ui.isRequestingPayment.selectedBalance.RequestingSelectedBalanceFragment
import me.obvalor.card.ui.isRequestingPayment.selectedCrypto.RequestingSelectedCryptoFragment
import me.obvalor.card.ui.isRequestingPayment.selectedGiftCard.RequestingSelectedGiftCardFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainFragment
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.repository.ObvaLorRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Card home and paying a payment request, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardHomeAndRequestTest {

    private val host = CardHost()
    private val alice = host.server.seedMember("alice", CardHost.PASSWORD, email = "alice@example.com", balance = 100.0)
    private val bob = host.server.seedMember("bob", CardHost.PASSWORD, email = "bob@example.com")

    @After
    fun tearDown() = host.stop()

    /** Bob asks alice for [amount]; alice is signed in afterwards. Returns the request's id. */
    private fun bobRequests(amount: String): String = runBlocking {
        host.login("bob")
        val repo = host.koin.get<ObvaLorRepository>()
        assertTrue(repo.requestPayment(mapOf("username" to "alice", "amount" to amount, "notes" to "dinner")) is Success)
        val history = repo.paymentRequestHistory(mapOf("pageIndex" to "1", "perPage" to "10")) as Success
        host.login("alice")
        history.data.data.first().uid
    }

    private fun openRequest(uid: String) {
        host.start(RequestingPaymentFragment.FragmentFactory(uid))
        host.waitFor<RequestingMainFragment>()
        host.idleUntil { host.view(R.id.appbar).visibility == View.VISIBLE }
    }

    @Test
    fun homeShowsBalanceAndLabelsAndOpensTheAcceptPaymentChooser() {
        host.login("alice")
        host.start(ObvaLorFlowFragment.Factory)
        val home = host.waitFor<ObvaLorFragment>()
        host.idleUntil { host.text(R.id.username_tv) == "@alice" }
        // No PIN is saved yet, so creating one is offered.
        host.idleUntil { home.childFragmentManager.findFragmentByTag("pinCode") != null }
        (home.childFragmentManager.findFragmentByTag("pinCode") as androidx.fragment.app.DialogFragment).dismiss()
        assertTrue(host.text(R.id.main_balance), host.text(R.id.main_balance).contains("100"))
        assertEquals("Load balance", host.text(R.id.name_btn_load_tv))
        assertEquals("Accept payment", host.text(R.id.name_btn_accept_tv))

        host.click(R.id.accept_payment)
        val chooser = host.waitFor<LoadBalanceAndAcceptPaymentMainFragment>()
        assertEquals(ScreenTarget.ACCEPT_PAYMENT_SCREEN, chooser.viewModel.screenType)
    }

    @Test
    fun aScannedLinkOfTheAppsHostOpensTheRequestAndAnotherHostIsRefused() {
        val uid = bobRequests("30")
        host.koin.get<me.obvalor.core.account.AccountManager>().savePinCode("1234")
        host.start(ObvaLorFlowFragment.Factory)
        host.waitFor<ObvaLorFragment>()
        fun scan(link: String) {
            host.click(R.id.scan_qr)
            val shadow = shadowOf(host.activity)
            host.idleUntil { shadow.peekNextStartedActivityForResult() != null }
            val started = shadow.nextStartedActivityForResult
            shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("scanned_barcode", link))
            host.idleUntil { true }
        }
        scan("https://elsewhere.example/p/$uid")
        host.idleUntil { host.shows("messages.invalid-link".getLabel) }
        assertTrue(host.top() is ObvaLorFragment)
        scan("https://service.example/p/$uid")
        host.waitFor<RequestingMainFragment>()
        host.idleUntil { host.text(R.id.seller_username) == "bob" }
    }

    @Test
    fun aRequestIsPaidFromBalanceOnceAndThenShowsAsPaid() {
        val uid = bobRequests("30")
        openRequest(uid)
        assertEquals("bob", host.text(R.id.seller_username))
        assertTrue(host.text(R.id.amount).contains("30"))

        host.clickRow(R.id.rc, 0) // balance
        host.waitFor<RequestingSelectedBalanceFragment>()
        assertEquals("30.0", host.text(R.id.amount))
        host.click(R.id.confirm)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        assertEquals(70.0, alice.balance, 0.001)
        assertEquals(30.0, bob.balance, 0.001)

        host.click(R.id.success_button)
        host.idleUntil { host.top() is CardHost.ElsewhereFragment }

        openRequest(uid)
        assertEquals(View.VISIBLE, host.view(R.id.payed_layout).visibility)
        val flow = host.activity.supportFragmentManager.findFragmentById(R.id.container)!!
        assertEquals(View.GONE, flow.requireView().findViewById<View>(R.id.container).visibility)
    }

    @Test
    fun tooLittleBalanceAndAnEmptyAmountAreRefusedBeforeVerifying() {
        alice.balance = 10.0
        openRequest(bobRequests("30"))
        host.clickRow(R.id.rc, 0)
        host.waitFor<RequestingSelectedBalanceFragment>()
        host.idleUntil { host.text(R.id.balance).contains("10") }
        host.click(R.id.confirm)
        host.type(R.id.amount, "")
        host.click(R.id.confirm)
        host.idleUntil { true }
        assertTrue(host.top() is RequestingSelectedBalanceFragment)
        assertEquals(10.0, alice.balance, 0.001)
    }

    @Test
    fun aRequestIsPaidWithACoinAddress() {
        val uid = bobRequests("30")
        openRequest(uid)
        host.clickRow(R.id.rc, 2) // coin
        host.waitFor<RequestingAllCryptoFragment>()
        host.clickRow(R.id.recycler_view_options, 0)
        host.waitFor<RequestingSelectedCryptoFragment>()
        host.idleUntil { host.text(R.id.wallet_address_crypto).isNotEmpty() }
        assertTrue(host.text(R.id.wallet_address_crypto).startsWith("btc1"))
        assertEquals("30.00", host.text(R.id.amount_to_send))
    }

    @Test
    fun aRequestIsPaidWithAGiftCardOnlyOnce() {
        val uid = bobRequests("30")
        openRequest(uid)
        host.clickRow(R.id.rc, 1) // card
        host.waitFor<AllGiftCardsFragment>()
        host.clickRow(R.id.recycler_view_options, 0) // Shop Card: 16-digit number, 4-digit PIN
        host.waitFor<RequestingSelectedGiftCardFragment>()
        host.idleUntil { host.text(R.id.tvCardNumber) == "Card number" }

        host.type(R.id.card_number, "1234")
        host.click(R.id.confirm)
        assertTrue(host.top() is RequestingSelectedGiftCardFragment) // mask not filled

        host.type(R.id.card_number, "4111111111111111")
        host.type(R.id.pin, "1234")
        host.click(R.id.confirm)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        assertEquals(30.0, bob.balance, 0.001)
        val info = runBlocking { host.koin.get<ObvaLorRepository>().getRequesterInfo(uid) as Success }
        assertEquals("paid", info.data.status)
    }
}

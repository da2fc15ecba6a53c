/*
 * Runs the app under Robolectric from its real start, checking the card home (balance, tutorial,
 * username sheet, link scanning) and paying a payment request from balance, by coin and by gift
 * card. Each test sets up the seeded members, moves through the screens with AppHost's helpers,
 * and then checks both what is shown and the server's records, such as balances, usernames and
 * request status. home() signs alice in and reaches the home. bobRequests() makes a request as bob
 * through the repository and then switches back to alice. payRequest() opens that request from a
 * view intent and picks a pay option by row. tearDown stops the host after every test.
 */
package me.obvalor.card

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.isRequestingPayment.allCrypto.RequestingAllCryptoFragment
import me.obvalor.card.ui.isRequestingPayment.allGiftCards.AllGiftCardsFragment
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainFragment
import me.obvalor.card.ui.isRequestingPayment.selectedBalance.RequestingSelectedBalanceFragment
import me.obvalor.card.ui.isRequestingPayment.selectedCrypto.RequestingSelectedCryptoFragment
import me.obvalor.card.ui.isRequestingPayment.selectedGiftCard.RequestingSelectedGiftCardFragment
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.repository.ObvaLorRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The card home (tutorial, username sheet, scan) and paying a payment request, from the app's own start. */
@RunWith(RobolectricTestRunner::class)
class CardHomeAndRequestTest {

    /**
     * JUnit creates a new instance of the class for each test method, so every test gets its own
     * AppHost and its own seeded server.
     */
    private val host = AppHost()
    /**
     * The balance tests count down from alice's 100.0: paying 30 must leave 70.
     */
    private val alice = host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 100.0)
    /**
     * bob is seeded with no balance argument, and the paying tests expect him to hold exactly the
     * paid 30 afterwards.
     */
    private val bob = host.server.seedMember("bob", AppHost.PASSWORD, email = "bob@example.com")

    @After
    fun tearDown() = host.stop()

    /** Alice, signed in, at the card home; the offer to create a PIN is put away. */
    private fun home(): ObvaLorFragment {
        // Signing in before launching is what makes launchToHome land on the card home, not on the
        // sign-in screen.
        host.login("alice")
        val home = host.launchToHome()
        host.idle()
        return home
    }

    /** Bob asks alice for [amount]; alice is signed in afterwards. Returns the request's id. */
    private fun bobRequests(amount: String): String = runBlocking {
        // The request must come from bob's account, so his session is made current first.
        host.login("bob")
        val repo = host.koin.get<ObvaLorRepository>()
        // All fields go as strings, the amount included, and anything but Success fails the test
        // here.
        assertTrue(repo.requestPayment(mapOf("username" to "alice", "amount" to amount, "notes" to "dinner")) is Success)
        // This reads the first page of ten entries and takes the first one as the request just
        // made.
        val history = repo.paymentRequestHistory(mapOf("pageIndex" to "1", "perPage" to "10")) as Success
        // The helper switches back to alice before returning, so callers go on as the payer.
        host.login("alice")
        history.data.data.first().uid
    }

    /** Opens the request from its link, as the app is started from one, then picks the pay option at [row]. */
    private fun payRequest(uid: String, row: Int) {
        // The request's uid goes into the link path, and launching with ACTION_VIEW starts the app
        // as a tapped link would.
        host.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/p/$uid")))
        host.waitFor<RequestingMainFragment>()
        host.waitForText("bob")
        host.waitForText("bob pays the fee") // bob left the fee to himself
        // Across the tests, row 0 of this list is balance, row 1 is gift card and row 2 is coin.
        host.clickRow(R.id.rc, row)
    }

    @Test
    fun homeShowsTheBalanceAndTheTutorialStepsThroughItsItemsAndBackClosesIt() {
        home()
        // The username arrives after loading and shows with an "@" prefix, so the test waits for
        // it instead of reading it at once.
        host.idleUntil { host.text(R.id.username_tv) == "@alice" }
        // The text itself is the assertion message, so a failure shows what the balance read
        // instead.
        assertTrue(host.text(R.id.main_balance), host.text(R.id.main_balance).contains("100"))
        // The balance stands out from the navy window that AppActivity draws.
        val window = (host.activity.window.decorView.background as ColorDrawable).color
        // The window background must be a ColorDrawable, or this cast fails. The balance's text
        // colour must reach a contrast ratio of at least 4.5 against it.
        assertTrue(ColorUtils.calculateContrast(host.view<TextView>(R.id.main_balance).currentTextColor, window) >= 4.5)
        assertEquals("Load balance", host.text(R.id.name_btn_load_tv))

        host.click(R.id.tutorial_label)
        host.waitForText("Welcome")
        host.clickText("Next")
        assertTrue(host.shows("Your balance") && host.shows("See what you have at a glance."))
        // One Next from Welcome reaches "Your balance", and seven more reach the last step.
        repeat(7) { host.clickText("Next") }
        assertTrue(host.shows("All set") && host.shows("You are ready to go."))
        host.clickText("Finish")
        assertTrue(host.texts().none { it == "All set" || it == "Finish" })

        host.click(R.id.tutorial_label)
        host.clickText("Next")
        // Back pressed in the middle of the tutorial must close only the tutorial. The checks
        // below show that the card home stays.
        host.activity.onBackPressedDispatcher.onBackPressed()
        host.idle()
        assertTrue(host.texts().none { it == "Your balance" || it == "Next" })
        assertTrue(host.shown<ObvaLorFragment>() != null)
    }

    @Test
    fun aUsernameIsSetAfterBlankAndInvalidOnesAreRefusedAndThenChanged() {
        // The username is blanked on the server record after sign-in and before launch, which
        // makes the home ask for one.
        host.login("alice")
        alice.username = ""
        host.launch()
        host.waitForText("Set your username")
        // Saving while empty shows the required-field label for the username.
        host.click(R.id.save_tv)
        host.waitForText("fields.username".getLabel.getRequiredField)
        // A space and "!" fail the username rule, so the validation label is shown and nothing is
        // saved.
        host.type(R.id.username_et, "bad name!")
        host.click(R.id.save_tv)
        host.waitForText("validation.username".getLabel)
        host.type(R.id.username_et, "alice2")
        host.click(R.id.save_tv)
        // The test waits for both the header to show the new name and the sheet to close.
        host.idleUntil { host.text(R.id.username_tv) == "@alice2" && !host.shows("Set your username") }
        // The change must reach the server's member record, not only the screen.
        assertEquals("alice2", alice.username)

        // With a username set, tapping it opens the sheet in its change mode.
        host.click(R.id.username_tv)
        host.waitForText("Your username is alice2")
        host.click(R.id.save_tv) // "Change" shows the field
        host.type(R.id.username_et, "alice3")
        host.click(R.id.save_tv)
        host.idleUntil { host.text(R.id.username_tv) == "@alice3" }
        assertEquals("alice3", alice.username)
    }

    @Test
    fun withNoUsernameTheSheetLogsOut() {
        host.login("alice")
        alice.username = ""
        host.launch()
        host.waitForText("Set your username")
        host.clickText("Log out")
        host.waitFor<AuthFragment>()
        // Logging out from the sheet leaves an empty current token.
        assertEquals("", host.koin.get<AccountManager>().getCurrentToken())
    }

    @Test
    fun aScannedLinkOfTheAppsHostOpensTheRequestAndAnotherHostIsRefused() {
        // The request is made before the home opens, so its uid is ready to scan.
        val uid = bobRequests("30")
        home()
        fun scan(link: String) {
            host.click(R.id.scan_qr)
            // The scanner activity is never run. Its started intent is answered with a result
            // carrying the link under "scanned_barcode".
            host.answerStarted(Intent().putExtra("scanned_barcode", link))
        }
        // The same path on another host must be refused with the invalid-link label.
        scan("https://elsewhere.example/p/$uid")
        host.waitForText("messages.invalid-link".getLabel)
        scan("https://service.example/p/$uid")
        host.waitFor<RequestingMainFragment>()
        host.idleUntil { host.text(R.id.seller_username) == "bob" }
    }

    @Test
    fun aRequestIsPaidFromBalanceOnceAndThenShowsAsPaid() {
        val uid = bobRequests("30")
        payRequest(uid, 0) // balance
        val screen = host.waitFor<RequestingSelectedBalanceFragment>()
        // The screen prefills the requested amount as "30.0".
        assertEquals("30.0", screen.requireView().findViewById<TextView>(R.id.amount).text.toString())
        host.click(R.id.confirm)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        // The pair checks both sides at once: 100 − 30 = 70 for alice and 30 for bob.
        assertEquals(70.0 to 30.0, alice.balance to bob.balance)
        host.click(R.id.success_button)
        // After success the flow lands on the transactions screen, which is matched by its class's
        // simple name.
        host.idleUntil { host.fragments().any { it.javaClass.simpleName == "TransactionsFlowFragment" && it.isResumed } }

        // Opening the same request again must show the paid layout and hide the pay options.
        host.appRouter.navigateTo(host.screens.requestingPaymentFlow(uid))
        val flow = host.waitFor<RequestingPaymentFragment>()
        host.idleUntil { flow.requireView().findViewById<View>(R.id.payed_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, flow.requireView().findViewById<View>(R.id.container).visibility)
    }

    @Test
    fun tooLittleBalanceAndAnEmptyAmountAreRefusedBeforeVerifying() {
        // 10 is below the requested 30, so confirming must not reach the confirmation dialog.
        alice.balance = 10.0
        payRequest(bobRequests("30"), 0)
        host.waitFor<RequestingSelectedBalanceFragment>()
        host.idleUntil { host.text(R.id.balance).contains("10") }
        host.click(R.id.confirm)
        // Confirming first with the prefilled 30 and then with an empty amount must both stay on
        // the balance screen.
        host.type(R.id.amount, "")
        host.click(R.id.confirm)
        assertTrue(host.shown<RequestingSelectedBalanceFragment>() != null && host.shown<AskSureFragment>() == null)
        // An amount that is no number is refused too.
        host.shown<RequestingSelectedBalanceFragment>()!!.requireView().findViewById<TextView>(R.id.amount).text = "."
        host.click(R.id.confirm)
        assertTrue(host.shown<RequestingSelectedBalanceFragment>() != null && host.shown<AskSureFragment>() == null)
        // Neither refused try may move money.
        assertEquals(10.0, alice.balance, 0.001)
    }

    @Test
    fun aRequestIsPaidWithACoinAddress() {
        val uid = bobRequests("30")
        payRequest(uid, 2) // coin
        host.waitFor<RequestingAllCryptoFragment>()
        // Row 0 of the coin list is the coin whose address starts with "btc1".
        host.clickRow(R.id.recycler_view_options, 0)
        val screen = host.waitFor<RequestingSelectedCryptoFragment>()
        host.idleUntil { host.text(R.id.wallet_address_crypto).startsWith("btc1") }
        // This screen shows the amount with two decimals, unlike the balance screen's "30.0".
        assertEquals("30.00", host.text(R.id.amount_to_send))

        // The coins sent to the shown address pay the request: bob has them and the request opens as paid.
        host.server.coinArrives(host.text(R.id.wallet_address_crypto), 30.0)
        // The coins came from outside the app: alice keeps 100 and bob holds the 30.
        assertEquals(100.0 to 30.0, alice.balance to bob.balance)
        host.appRouter.navigateTo(host.screens.requestingPaymentFlow(uid))
        // The coin screen stops being resumed before the flow screen is looked for.
        host.idleUntil { !screen.isResumed }
        val flow = host.waitFor<RequestingPaymentFragment>()
        host.idleUntil { flow.requireView().findViewById<View>(R.id.payed_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, flow.requireView().findViewById<View>(R.id.container).visibility)
    }

    @Test
    fun aRequestIsPaidWithAGiftCardOnlyOnce() {
        val uid = bobRequests("30")
        payRequest(uid, 1) // card
        host.waitFor<AllGiftCardsFragment>()
        host.clickRow(R.id.recycler_view_options, 0) // Shop Card: 16-digit number, 4-digit PIN
        host.waitFor<RequestingSelectedGiftCardFragment>()
        host.waitForText("Card number")

        // Four digits do not fill the 16-digit mask, so confirming opens no dialog.
        host.type(R.id.card_number, "1234")
        host.click(R.id.confirm)
        assertNull(host.shown<AskSureFragment>()) // mask not filled
        // The typed number reads on the white box the check draws.
        assertTrue(ColorUtils.calculateContrast(host.view<TextView>(R.id.card_number).currentTextColor, Color.WHITE) >= 4.5)

        // A full 16-digit number and a 4-digit PIN fit the Shop Card's mask.
        host.type(R.id.card_number, "4111111111111111")
        host.type(R.id.pin, "1234")
        host.click(R.id.confirm)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        assertEquals(30.0, bob.balance, 0.001)
        // The request's status is read back through the repository, as alice, after the payment.
        val info = runBlocking { host.koin.get<ObvaLorRepository>().getRequesterInfo(uid) as Success }
        assertEquals("paid", info.data.status)
    }
}

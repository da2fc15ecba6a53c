/*
 * Checks the payment-links screen and the pay-a-website screen, each reached from its button on
 * the card home through open(). addLink() fills and saves the add-link dialog found with
 * ShadowDialog. The link tests then check which links the server stored and the text sent through
 * the share chooser. The website tests seed a site for the shop member and go through either the
 * order-number tab or the code-and-amount form tab. Both tabs must reach RequestingMainFragment
 * showing the amount and the site code.
 */
package me.obvalor.card

import android.content.Intent
import android.widget.CompoundButton
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainFragment
import me.obvalor.card.ui.payWebsite.PayWebsiteFragment
import me.obvalor.card.ui.payWebsite.codeEntry.CodeEntryFragment
import me.obvalor.card.ui.payWebsite.codeEntry.PaymentFormFragment
import me.obvalor.card.ui.paymentLinks.PaymentLinksFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.custom.Input
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Payment links and paying a website, from the card home's buttons. */
@RunWith(RobolectricTestRunner::class)
class LinksAndWebsiteTest {

    private val host = AppHost()
    private val alice = host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 100.0)
    /**
     * The shop member owns the websites that the website tests seed.
     */
    private val shop = host.server.seedMember("shop", AppHost.PASSWORD, email = "shop@example.com")

    @After
    fun tearDown() = host.stop()

    private fun open(button: Int) {
        // The test signs in before launching, so launchToHome reaches alice's home before the
        // button is clicked.
        host.login("alice")
        host.launchToHome()
        host.click(button)
    }

    private fun addLink(name: String): android.app.Dialog {
        host.click(R.id.add_link_btn)
        // The newest dialog is the one the add button just opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.editText).text = name
        dialog.findViewById<TextView>(R.id.save).performClick()
        // Idling lets the save or its validation run before the caller checks the outcome.
        host.idle()
        // The dialog is returned so the caller can check whether saving closed it.
        return dialog
    }

    @Test
    fun aLinkIsAddedListedAndSharedWithAnAmount() {
        open(R.id.payment_links)
        host.waitFor<PaymentLinksFragment>()
        // A blank name is refused with the required-field label of the placeholder.
        addLink("")
        host.waitForText("payment-links.add.placeholder".getLabel.getRequiredField)
        // A space and "!" are refused with the same validation label that usernames use.
        addLink("shop link!")
        host.waitForText("validation.username".getLabel)
        val dialog = addLink("aliceshop")
        host.idleUntil { !dialog.isShowing }
        host.idleUntil { host.shows("service.example/u/aliceshop") }
        // The server holds only the valid code, so the two refused names were never stored.
        assertEquals(listOf("aliceshop"), alice.links.map { it["code"] })

        fun share(): String? {
            host.click(R.id.share_link_btn)
            // Sharing starts a chooser, and the shared text sits in the send intent wrapped as its
            // EXTRA_INTENT.
            val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        }
        assertEquals("https://service.example/u/aliceshop", share())
        // With the amount switch on, the typed amount is added to the link as one more path
        // segment, so 15 gives the link ending in "/15".
        host.view<CompoundButton>(R.id.switch_amount).isChecked = true
        host.type(R.id.input_amount, "15")
        assertEquals("https://service.example/u/aliceshop/15", share())
        // The chosen link shows with its amount, and as it was once the amount is cleared.
        assertTrue(host.shows("service.example/u/aliceshop/15"))
        // Clearing the amount brings back the bare link.
        host.type(R.id.input_amount, "")
        assertTrue(host.shows("service.example/u/aliceshop"))
    }

    @Test
    fun aWebsiteOrderNumberOpensThePaymentOfItsRequest() {
        // The site code is SHOP1, and the order code ORD1 stands for a request of 20.0.
        host.server.seedWebsite(shop, "SHOP1", orderCode = "ORD1", orderAmount = 20.0)
        open(R.id.pay_a_website)
        host.waitFor<PayWebsiteFragment>()
        val entry = host.waitFor<CodeEntryFragment>().requireView()
        // Proceeding with an empty code sets the required-field error on the code Input and does
        // not navigate.
        entry.findViewById<TextView>(R.id.proceed_btn).performClick()
        assertEquals("fields.code".getLabel.getRequiredField, entry.findViewById<Input>(R.id.code).error)

        entry.findViewById<Input>(R.id.code).editText!!.setText("ORD1")
        entry.findViewById<TextView>(R.id.proceed_btn).performClick()
        host.waitFor<RequestingMainFragment>()
        // The escaped dollar sign makes this the literal text "$20.00".
        host.waitForText("\$20.00")
        assertTrue(host.shows("SHOP1"))
    }

    @Test
    fun aWebsiteCodeWithAnAmountAndNotesOpensThePaymentOfANewRequest() {
        host.server.seedWebsite(shop, "SHOP1")
        open(R.id.pay_a_website)
        host.waitFor<PayWebsiteFragment>()
        // Tab 1 is the form with a code, an amount and notes.
        host.view<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val form = host.waitFor<PaymentFormFragment>().requireView()
        form.findViewById<Input>(R.id.code).editText!!.setText("SHOP1")
        form.findViewById<Input>(R.id.amount).editText!!.setText("20000")
        // The amount is checked as it changes, so idling lets the error appear without a proceed
        // click.
        host.idle()
        // The error is the resource string formatted with the maximum "10000".
        assertEquals(host.activity.getString(R.string.website_amount_max, "10000"), form.findViewById<Input>(R.id.amount).error)

        form.findViewById<Input>(R.id.amount).editText!!.setText("12")
        form.findViewById<TextView>(R.id.message_et).text = "order 5"
        form.findViewById<TextView>(R.id.proceed_btn).performClick()
        host.waitFor<RequestingMainFragment>()
        // The new request carries the 12 typed into the form.
        host.waitForText("\$12.00")
        assertTrue(host.shows("SHOP1"))
    }
}

package me.obvalor.card

import android.app.Application
import android.content.Intent
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import me.obvalor.R
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.core.flow.ObvaLorFlowFragment
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainFragment
import me.obvalor.card.ui.payWebsite.PayWebsiteFragment
import me.obvalor.card.ui.payWebsite.codeEntry.CodeEntryFragment
import me.obvalor.card.ui.payWebsite.codeEntry.PaymentFormFragment
import me.obvalor.card.ui.paymentLinks.PaymentLinksFragment
import me.obvalor.core.account.AccountManager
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Payment links and paying a website, from the card home's buttons. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinksAndWebsiteTest {

    private val host = CardHost()
    private val alice = host.server.seedMember("alice", CardHost.PASSWORD, email = "alice@example.com", balance = 100.0)
    private val shop = host.server.seedMember("shop", CardHost.PASSWORD, email = "shop@example.com")

    @After
    fun tearDown() = host.stop()

    private fun open(button: Int) {
        host.login("alice")
        host.koin.get<AccountManager>().savePinCode("1234")
        host.start(ObvaLorFlowFragment.Factory)
        host.waitFor<ObvaLorFragment>()
        host.click(button)
    }

    private fun addLink(name: String): android.app.Dialog {
        host.click(R.id.add_link_btn)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.editText).text = name
        dialog.findViewById<TextView>(R.id.save).performClick()
        host.idleUntil { true }
        return dialog
    }

    /** Whether the add dialog's window shows [text], where its warnings are drawn. */
    private fun dialogShows(text: String): Boolean {
        fun find(view: android.view.View): Boolean = (view is TextView && view.text.toString() == text) ||
            (view is android.view.ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        return find(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    @Test
    fun aLinkIsAddedListedAndSharedWithAnAmount() {
        open(R.id.payment_links)
        host.waitFor<PaymentLinksFragment>()
        addLink("")
        assertTrue(dialogShows("payment-links.add.placeholder".getLabel.getRequiredField))
        addLink("shop link!")
        assertTrue(dialogShows("validation.username".getLabel))
        val dialog = addLink("aliceshop")
        host.idleUntil { !dialog.isShowing }
        host.idleUntil { host.shows("service.example/u/aliceshop") }
        assertEquals(listOf("aliceshop"), alice.links.map { it["code"] })

        (host.view(R.id.switch_amount) as CompoundButton).isChecked = true
        host.type(R.id.input_amount, "15")
        host.click(R.id.share_link_btn)
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://service.example/u/aliceshop/15", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    private inline fun <reified T : Fragment> page(): T {
        host.idleUntil { host.top()!!.childFragmentManager.fragments.any { it is T && it.isResumed } }
        return host.top()!!.childFragmentManager.fragments.first { it is T } as T
    }

    @Test
    fun aWebsiteOrderNumberOpensThePaymentOfItsRequest() {
        host.server.seedWebsite(shop, "SHOP1", orderCode = "ORD1", orderAmount = 20.0)
        open(R.id.pay_a_website)
        host.waitFor<PayWebsiteFragment>()
        val entry = page<CodeEntryFragment>().requireView()
        entry.findViewById<TextView>(R.id.proceed_btn).performClick()
        assertEquals("fields.code".getLabel.getRequiredField, entry.findViewById<Input>(R.id.code).error)

        entry.findViewById<Input>(R.id.code).editText!!.setText("ORD1")
        entry.findViewById<TextView>(R.id.proceed_btn).performClick()
        host.waitFor<RequestingMainFragment>()
        host.idleUntil { host.text(R.id.seller_username) == "shop" }
        assertTrue(host.text(R.id.amount).contains("20"))
    }

    @Test
    fun aWebsiteCodeWithAnAmountAndNotesOpensThePaymentOfANewRequest() {
        host.server.seedWebsite(shop, "SHOP1")
        open(R.id.pay_a_website)
        host.waitFor<PayWebsiteFragment>()
        (host.view(R.id.tab_layout) as TabLayout).getTabAt(1)!!.select()
        val form = page<PaymentFormFragment>().requireView()
        form.findViewById<Input>(R.id.code).editText!!.setText("SHOP1")
        form.findViewById<Input>(R.id.amount).editText!!.setText("20000")
        host.idleUntil { true }
        assertEquals(host.activity.getString(R.string.website_amount_max, "10000"), form.findViewById<Input>(R.id.amount).error)

        form.findViewById<Input>(R.id.amount).editText!!.setText("12")
        form.findViewById<TextView>(R.id.message_et).text = "order 5"
        form.findViewById<TextView>(R.id.proceed_btn).performClick()
        host.waitFor<RequestingMainFragment>()
        host.idleUntil { host.text(R.id.seller_username) == "shop" }
        assertTrue(host.text(R.id.amount).contains("12"))
    }
}

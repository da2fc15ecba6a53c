/*
 * UI tests under Robolectric for the contact sheets on the email settings screen: adding an
 * address, the resend sheet after the countdown, changing the address inside it, and the
 * confirmation asked before deleting an address or making it primary. openEmails signs alice in,
 * opens settings and then the email screen, and waits for her primary address. host.server records
 * every code it sends in sentCodes, which the tests count and from which they read the code to
 * enter.
 */
package me.obvalor.contacts

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.core.labelManager.getLabel
import me.obvalor.settings.ui.contact.email.EmailFragment
import me.obvalor.settings.ui.core.SettingsFragment
import me.obvalor.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The contact sheets' branches that the settings jobs don't take, on the email settings screen. */
@RunWith(RobolectricTestRunner::class)
class ContactSheetsTest {

    private val host = AppHost()
    /**
     * Kept so the end of each test can read her addresses back from the server.
     */
    private val alice = host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com")

    @After
    fun tearDown() = host.stop()

    private fun openEmails() {
        host.login("alice")
        host.start(host.screens.settingsFlow())
        host.waitFor<SettingsFragment>()
        host.click(R.id.email_layout)
        host.waitFor<EmailFragment>()
        host.idleUntil { host.text(R.id.primary_email) == "alice@example.com" }
    }

    /** Lets the resend countdown run out, then taps its link, which opens the resend sheet. */
    private fun resendSheet() {
        // Moving the main looper 61 seconds ahead runs out the countdown, and its indicator then
        // reads as the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        host.waitForText("auth.verify.resendcode".getLabel)
        host.click(R.id.time_indicator)
        host.idleUntil { host.view<View>(R.id.resend_code).isShown }
    }

    @Test
    fun theCodeIsSentAgainAfterTheCountdownThenToAChangedAddress() {
        openEmails()
        // The add item in the activity's menu opens the sheet for a new address.
        shadowOf(host.activity).clickMenuItem(R.id.action_add)
        host.waitForText("We will send a code to this address.")
        host.type(R.id.email_et, "alice@work.example")
        host.click(R.id.send_contact_tv)
        host.waitForText("We sent a code to alice@work.example")

        resendSheet()
        val shown = host.view<EditText>(R.id.resend_email_et)
        // The resend sheet shows the pending address in a field that is disabled.
        assertEquals("alice@work.example" to false, shown.text.toString() to shown.isEnabled)
        host.click(R.id.resend_code)
        // Two codes for the new address: the first send and the resend.
        host.idleUntil { host.server.sentCodes.count { it.first == "alice@work.example" } == 2 }

        // A second resend needs another countdown to run out.
        resendSheet()
        // change_contact lets the address be edited before the code is sent again.
        host.click(R.id.change_contact)
        host.type(R.id.resend_email_et, "alice@home.example")
        host.click(R.id.resend_code)
        // The server logs the code before its answer, which carries the token the confirmation needs, reaches the sheet.
        host.idleUntil { host.view<EditText>(R.id.confirm_code_et).isShown && host.server.sentCodes.last().first == "alice@home.example" && host.shows("We sent a code to alice@home.example") }
        // The code the server last sent to the new address confirms it.
        host.type(R.id.confirm_code_et, host.server.lastCode("alice@home.example"))
        host.click(R.id.confirm_code_tv)
        host.waitForText("alice@home.example is confirmed")
        // The server now holds the changed address as verified.
        assertEquals(true, alice.emails.single { it.value == "alice@home.example" }.verified)
    }

    @Test
    fun nothingIsDeletedOrMadePrimaryWithoutTheConfirmation() {
        // A second address, verified but not primary, so the list holds one row beside the primary
        // address shown above it.
        alice.emails += StubServer.Contact("alice@work.example", verified = true, primary = false)
        openEmails()
        val list = { host.view<RecyclerView>(R.id.list) }
        host.idleUntil { list().childCount == 1 }
        val row = list().getChildAt(0)
        assertEquals("alice@work.example", row.findViewById<TextView>(R.id.itemTv).text.toString())

        // Delete opens a sheet that is closed without confirming.
        host.click(row.findViewById<View>(R.id.delete))
        host.click(R.id.sheetClose)
        // Set-primary asks yes or no, and "no" declines it.
        host.click(row.findViewById<View>(R.id.setPrimary))
        host.waitForText("actions.no".getLabel)
        host.click(R.id.no)

        // Both addresses remain, the primary is unchanged, the row is still listed and the
        // question is gone.
        assertEquals(2, alice.emails.size)
        assertEquals("alice@example.com", alice.email)
        assertEquals(1, list().adapter!!.itemCount)
        assertFalse(host.shows("actions.no".getLabel))
    }
}

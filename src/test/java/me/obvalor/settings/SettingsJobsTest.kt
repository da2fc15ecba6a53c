/*
 * Drives each settings screen end to end under Robolectric. Every test signs alice in through
 * AppHost, opens the settings flow and reaches a screen by tapping a row of SettingsFragment or of
 * its help list. It then acts through taps and typed text. Results are checked on screen and in
 * alice's member record on host.server, which changes as the screens' requests reach it. The
 * helpers build on one another: open and openHelp go through hub, and back returns to the hub.
 * Waiting is done with host.idle, idleUntil and waitFor, and the main looper's clock is advanced
 * only for the phone resend wait.
 */
package me.obvalor.settings

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hbb20.CountryCodePicker
import java.time.Duration
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.contacts.switchmap.ConfirmDialogFragment
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.view.PasswordLayout
import me.obvalor.pincode.PinCodeFragment
import me.obvalor.settings.ui.address.AddressFragment
import me.obvalor.settings.ui.contact.email.EmailFragment
import me.obvalor.settings.ui.contact.phone.PhoneSettingsFragment
import me.obvalor.settings.ui.core.SettingsFragment
import me.obvalor.settings.ui.deleteAccount.DeleteAccountFragment
import me.obvalor.settings.ui.faq.FaqAdapter
import me.obvalor.settings.ui.faq.FaqFragment
import me.obvalor.settings.ui.faq.FaqItem
import me.obvalor.settings.ui.feeSettings.FeeSettingsFragment
import me.obvalor.settings.ui.languageTimeZone.LocalizationFragment
import me.obvalor.settings.ui.obvaLorVerified.ObvaLorVerifiedFragment
import me.obvalor.settings.ui.password.PasswordFragment
import me.obvalor.settings.ui.privacyPolicy.PrivacyPolicyFragment
import me.obvalor.settings.ui.support.ContactSupportFragment
import me.obvalor.settings.ui.termsOfService.TermsOfServiceFragment
import me.obvalor.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Every settings screen's job, from the settings tab's flow as the app opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * Fields are set up again for each test, so every test starts with a new host and a freshly
     * seeded alice with AppHost.PASSWORD and one email.
     */
    private val host = AppHost()
    /**
     * alice is the server's member record, and the tests read its email, phones, address, password
     * and document after the screens act.
     */
    private val alice = host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com")

    init {
        // A spinner reports a selection on layout and only when it changed, as on a device. Robolectric's own
        // reports every setSelection at once, so the fee screen's observer and spinner listener fed each other forever.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun tearDown() = host.stop()

    /**
     * Gives the resource id that the ImageView's drawable was created from, so status icons can be
     * compared with R.drawable ids.
     */
    private fun icon(id: Int) = shadowOf(host.view<ImageView>(id).drawable).createdFromResId

    private fun editText(id: Int): EditText = host.view(id)

    /**
     * Sets the text directly, then idles so that work posted in response runs before the next
     * step.
     */
    private fun type(view: TextView, text: String) {
        view.text = text
        host.idle()
    }

    /**
     * A failed lookup counts as not visible, so this works as a condition inside idleUntil.
     */
    private fun visible(id: Int) = runCatching { host.view<View>(id) }.isSuccess

    /** Signs alice in and opens the settings flow; its first screen is the hub. */
    private fun hub(): SettingsFragment {
        // Login comes before start, so the settings flow opens already signed in.
        host.login("alice")
        host.start(host.screens.settingsFlow())
        return host.waitFor()
    }

    /** The hub, then the screen its row [row] opens. */
    private inline fun <reified T : Fragment> open(row: Int): T {
        hub()
        // row is a view id on the hub, and waitFor returns the fragment of type T once it shows.
        host.click(row)
        return host.waitFor()
    }

    /** The hub's help and support list expanded, then the screen its [position]th row opens. */
    private inline fun <reified T : Fragment> openHelp(position: Int): T {
        // host.activity fails when nothing has been started yet, so the first call opens the hub.
        // Later calls, made after back(), reuse the hub that is already open.
        if (runCatching { host.activity }.isFailure) hub()
        // The help header is tapped only when its list is not found yet.
        if (!visible(R.id.help_support_list)) host.click(R.id.help_support_layout)
        host.clickRow(R.id.help_support_list, position)
        return host.waitFor()
    }

    /**
     * Presses back on the activity and waits for SettingsFragment, so the hub's rows can be found
     * again.
     */
    private fun back() {
        host.activity.onBackPressed()
        host.waitFor<SettingsFragment>()
    }

    /**
     * Finds the attached child of the list whose itemTv text equals text. Rows of the adapter that
     * are not laid out are not searched.
     */
    private fun row(list: Int, text: String): View {
        // A missing RecyclerView gives an empty row list instead of an exception, so idleUntil
        // keeps polling.
        fun rows() = runCatching { host.view<RecyclerView>(list) }.getOrNull()
            .let { recycler -> (0 until (recycler?.childCount ?: 0)).map { recycler!!.getChildAt(it) } }
        // Waits until the wanted row is laid out, so the first call below finds it.
        host.idleUntil { rows().any { it.findViewById<TextView>(R.id.itemTv).text.toString() == text } }
        return rows().first { it.findViewById<TextView>(R.id.itemTv).text.toString() == text }
    }

    @Test
    fun theHubShowsEachRowsStatusOpensThePinScreenAndLogsOutAfterTheConfirmation() {
        val hub = hub()
        assertEquals("Phone numbers", host.text(R.id.phone_tv))
        // Only the email row is expected to turn to success, because alice was seeded with an
        // email alone, and its status loads after the screen shows.
        host.idleUntil { icon(R.id.email_status_im) == R.drawable.status_success }
        // No phone, no address and no verified identity yet.
        assertEquals(R.drawable.status_warning, icon(R.id.phone_status_im))
        assertEquals(R.drawable.status_warning, icon(R.id.address_status_im))
        assertEquals(R.drawable.status_warning, icon(R.id.verify_status))

        // Without a PIN, its row opens the PIN screen to create one.
        host.click(R.id.pincode_layout)
        (hub.childFragmentManager.findFragmentByTag("pinCode") as PinCodeFragment).dismiss()
        host.idle()

        host.click(R.id.logout)
        host.waitForText("Do you want to log out?")
        // Yes confirms the logout, which leads to AuthFragment and an empty token.
        host.click(R.id.yes)
        host.waitFor<AuthFragment>()
        assertEquals("", host.koin.get<AccountManager>().getCurrentToken())
    }

    @Test
    fun anEmailIsAddedWithItsCodeMadePrimaryAndTheOldOneDeleted() {
        open<EmailFragment>(R.id.email_layout)
        // primary_email is filled once the server's contact list arrives.
        host.idleUntil { host.text(R.id.primary_email) == "alice@example.com" }

        shadowOf(host.activity).clickMenuItem(R.id.action_add)
        host.type(R.id.email_et, "alice@work.example")
        // Sending the address makes the server issue a code, and the code field appears when the
        // sheet moves on.
        host.click(R.id.send_contact_tv)
        host.idleUntil { visible(R.id.confirm_code_et) }

        // A wrong code is refused inside the sheet; the right one confirms the address.
        val code = host.server.lastCode("alice@work.example")
        // Picks a code that differs from the real one: 111111 when the real code is 000000, and
        // 000000 otherwise.
        host.type(R.id.confirm_code_et, if (code == "000000") "111111" else "000000")
        host.click(R.id.confirm_code_tv)
        // The wrong code is reported inside the sheet, and the real code can then be typed into
        // the same field.
        host.waitForText("The code is not valid")
        host.type(R.id.confirm_code_et, code)
        host.click(R.id.confirm_code_tv)
        host.waitForText("alice@work.example is confirmed")

        // setPrimary on the new row asks for a confirmation, and yes sends the request;
        // alice.email then holds the new address.
        host.click(row(R.id.list, "alice@work.example").findViewById<View>(R.id.setPrimary))
        host.click(R.id.yes)
        host.idleUntil { host.text(R.id.primary_email) == "alice@work.example" }
        assertEquals("alice@work.example", alice.email)

        host.click(row(R.id.list, "alice@example.com").findViewById<View>(R.id.delete))
        host.click(R.id.delete)
        // After deletion alice keeps one email and the list has no rows, which shows that the
        // primary address is not a row of this list.
        host.idleUntil { alice.emails.size == 1 && host.view<RecyclerView>(R.id.list).adapter!!.itemCount == 0 }
    }

    @Test
    fun aPhoneNumberIsAddedWithItsCodeMadePrimaryAndTheOldOneDeleted() {
        // Seeds a verified primary phone directly on the member, so the screen opens with one
        // number to replace.
        alice.phones += StubServer.Contact("+15550001", verified = true, primary = true)
        open<PhoneSettingsFragment>(R.id.phone_layout)
        host.idleUntil { host.text(R.id.primary_phone) == "+15550001" }

        shadowOf(host.activity).clickMenuItem(R.id.action_add)
        // With the country fixed to US, the hint is the example number whose digits are typed
        // below.
        host.view<CountryCodePicker>(R.id.country_picker).setCountryForNameCode("US")
        val phone = editText(R.id.phone_et)
        // A number of another length than the example number is refused before anything is sent.
        type(phone, "201")
        // "201" is shorter than the example number, so the validation.phone label shows.
        host.click(R.id.send_contact_tv)
        host.waitForText("validation.phone".getLabel)
        type(phone, phone.hint.filter { it.isDigit() }.toString())
        host.click(R.id.send_contact_tv)
        host.idleUntil { visible(R.id.confirm_code_et) }
        // The full number as the server received it, read from its last sent code entry.
        val number = host.server.sentCodes.last().first
        // After the wait, the resend sheet sends a new code to the same number; that one confirms it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        host.click(R.id.time_indicator)
        host.click(R.id.resend_code)
        // Waits until two codes have gone to the same number and the resend sheet has closed
        // before the newest code is typed.
        host.idleUntil { host.server.sentCodes.count { it.first == number } == 2 && !visible(R.id.resend_code) }
        host.type(R.id.confirm_code_et, host.server.lastCode(number))
        host.click(R.id.confirm_code_tv)
        // The confirmation names the number in the form the server holds.
        host.waitForText("$number is confirmed")

        host.click(row(R.id.list, number).findViewById<View>(R.id.setPrimary))
        host.click(R.id.yes)
        host.idleUntil { host.text(R.id.primary_phone) == number }
        assertEquals(number, alice.phone)
        // The confirmation made again from its class, as after a rotation, is closed by No.
        val restored = host.remake(ConfirmDialogFragment::class.java, host.activity.supportFragmentManager, "restored")
        restored.requireView().findViewById<View>(R.id.no).performClick()
        host.idleUntil { !restored.isAdded }

        host.click(row(R.id.list, "+15550001").findViewById<View>(R.id.delete))
        host.click(R.id.delete)
        // As with email, the one remaining phone is the primary and the list has no rows.
        host.idleUntil { alice.phones.size == 1 && host.view<RecyclerView>(R.id.list).adapter!!.itemCount == 0 }
    }

    @Test
    fun theAddressIsCheckedThenSaved() {
        open<AddressFragment>(R.id.address_layout)
        // Saving an empty form sets an error on address_et, and the server's address stays "".
        host.click(R.id.save_address)
        assertNotNull(editText(R.id.address_et).error)
        assertEquals("", alice.address["address"])

        // saveAddress fills and submits the form, and the checks below read back the street,
        // country and city it used.
        host.saveAddress()
        assertEquals("1 Main Street", alice.address["address"])
        assertEquals("United States", alice.address["country"])
        assertEquals("New York", alice.address["city"])
    }

    @Test
    fun thePasswordChangesOnlyWithTheCurrentOneAndTwoEqualNewOnes() {
        open<PasswordFragment>(R.id.password_layout)
        // PasswordLayout wraps an input, and inputView is the EditText that takes the text.
        fun field(id: Int) = host.view<PasswordLayout>(id).inputView!!
        type(field(R.id.currentPasswordEt), "wrong-password")
        type(field(R.id.newPasswordEt), "new-password-1")
        type(field(R.id.repeatPasswordEt), "new-password-2")
        host.click(R.id.changePasswordTv)
        // Different new passwords show the validation.passwords-not-match label.
        host.waitForText("validation.passwords-not-match".getLabel)

        type(field(R.id.repeatPasswordEt), "new-password-1")
        host.click(R.id.changePasswordTv)
        // With matching new passwords, the server refuses the wrong current one and alice's
        // password stays AppHost.PASSWORD.
        host.waitForText("The current password is wrong")
        assertEquals(AppHost.PASSWORD, alice.password)

        type(field(R.id.currentPasswordEt), AppHost.PASSWORD)
        host.click(R.id.changePasswordTv)
        host.waitForText("Your password is changed")
        assertEquals("new-password-1", alice.password)
        // A successful change empties the new password field.
        assertEquals("", field(R.id.newPasswordEt).text.toString())
    }

    @Test
    fun theSenderIsMadeToPayTheFee() {
        open<FeeSettingsFragment>(R.id.fee_settings)
        // The screen first shows the description for "me". Position 1 of the spinner switches it
        // to the sender's.
        host.waitForText("settings.fees.value-description.me".getLabel)
        host.view<Spinner>(R.id.spinner).setSelection(1)
        host.waitForText("settings.fees.value-description.sender".getLabel)
        host.click(R.id.save_btn)
        // "Saved" shows after the server has stored sender as the fee payer.
        host.waitForText("Saved")
        assertEquals("sender", alice.feePayer)
    }

    @Test
    fun languageDateFormatAndTimeZoneAreSaved() {
        open<LocalizationFragment>(R.id.lang_time_layout)
        // Index 1 of locale_sp, 1 of date_format_sp and 2 of timezone_sp are read back below as
        // es, d/m/Y H:i and Europe/London.
        host.view<Spinner>(R.id.locale_sp).setSelection(1)
        host.view<Spinner>(R.id.date_format_sp).setSelection(1)
        host.view<Spinner>(R.id.timezone_sp).setSelection(2)
        // Lets the three selections reach the screen before saving.
        host.idle()
        host.click(R.id.save_bt)
        // The app stores the choices when the server's answer comes back, after the server has kept them.
        host.waitForText("Saved")
        assertEquals(listOf("es", "d/m/Y H:i", "Europe/London"), listOf(alice.locale, alice.dateformat, alice.timezone))
        val prefs = host.koin.get<SharedPrefsManager>()
        assertEquals("es", prefs.currentLocale)
        // currentTimeZone holds the picked entry, whose label is London.
        assertEquals("London", prefs.currentTimeZone?.label)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked images are decoded into the screen's ImageViews
    fun anIdentityDocumentIsUploadedSubmittedAndThenShownAsInReview() {
        open<ObvaLorVerifiedFragment>(R.id.verify_layout)
        // The document types come from the server. The test waits for three entries, then picks
        // index 1, which the server records as id_card.
        host.idleUntil { host.view<Spinner>(R.id.docTypeSp).count == 3 }
        host.view<Spinner>(R.id.docTypeSp).setSelection(1)
        host.type(R.id.firstNameEt, "Alice")
        host.type(R.id.lastNameEt, "Smith")
        host.type(R.id.docNumberEt, "X1234567")
        host.click(R.id.birthDateEt)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // The month is zero-based, so 0 is January, and the server stores 1990-01-15.
            updateDate(1990, 0, 15)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        host.idle()

        // Nothing is sent while an image is missing.
        host.click(R.id.saveBt)
        // The error is the required-field text built from the fields.doc_img_front label.
        host.waitForText("fields.doc_img_front".getLabel.getRequiredField)

        for ((button, name) in listOf(R.id.frontIdBt to "front.png", R.id.backIdBt to "back.png", R.id.uploadSelfiePictureBt to "selfie.png")) {
            host.click(button)
            // pickImage answers the picker that the button just opened with an image of that name.
            host.pickImage(name)
        }
        // The three uploads answer before the form is sent.
        val picked = host.shown<ObvaLorVerifiedFragment>()!!.viewModel
        // Each picked image is uploaded, and its value is set on the view model's document.
        // Sending waits until all three are non-blank.
        host.idleUntil { picked.document.let { listOf(it?.img_front, it?.img_back, it?.img_selfie) }.none { it.isNullOrBlank() } }
        host.click(R.id.saveBt)
        // On success the screen swaps the form for onReviewLayout showing the processing label.
        host.idleUntil { visible(R.id.onReviewLayout) }
        assertEquals("settings.document.is_processing".getLabel, host.text(R.id.reviewStatusTv))
        val document = alice.document!!
        // The server stores the birth date as year-month-day and the new document as pending.
        assertEquals(listOf("id_card", "1990-01-15", "pending"), listOf(document["doc_type"], document["date_of_birth"], document["status"]))
        assertTrue(listOf("img_front", "img_back", "img_selfie").all { (document[it] as String).isNotEmpty() })
    }

    @Test
    fun supportMessagesGoOutWithAnAttachmentAndWithout() {
        // Row 1 of the help list opens ContactSupportFragment.
        openHelp<ContactSupportFragment>(1)
        // The attachments list holds one item before any pick and one more for each picked image.
        // After sending, it goes back to one.
        host.idleUntil { host.view<RecyclerView>(R.id.attachments).findViewHolderForAdapterPosition(0) != null }
        host.click(R.id.camera)
        host.pickImage("screenshot.png")
        host.idleUntil { host.view<RecyclerView>(R.id.attachments).adapter!!.itemCount == 2 }

        host.type(R.id.core_issue, "Card declined")
        host.type(R.id.additional_comments, "My card was declined twice.")
        host.click(R.id.send)
        // The emptied attachment list reaches the adapter through its differ, after the form is cleared.
        host.idleUntil {
            host.server.supportMessages.size == 1 && host.text(R.id.core_issue).isEmpty() &&
                host.view<RecyclerView>(R.id.attachments).adapter!!.itemCount == 1
        }
        // The message carries alice's seeded email, and its attachments field is not empty.
        assertEquals("alice@example.com", host.server.supportMessages[0]["email"])
        assertTrue(host.server.supportMessages[0]["attachments"]!!.isNotEmpty())

        host.type(R.id.core_issue, "Thanks")
        host.type(R.id.additional_comments, "It works now.")
        host.click(R.id.send)
        host.idleUntil { host.server.supportMessages.size == 2 }
        // A message sent without a picked image has an empty attachments field.
        assertEquals("", host.server.supportMessages[1]["attachments"])
    }

    @Test
    fun theFaqAndTheTwoPagesShowTheConfigsTexts() {
        openHelp<FaqFragment>(0)
        // Row 0 opens the FAQ, whose questions come from the config.
        host.waitForText("How do I load my balance?")
        // Scrolling a longer list, the last question's holder (open, without icon or toggle) shows no other question.
        val faq = RecyclerView(host.activity).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = FaqAdapter {}.apply { addItems(List(20) { FaqItem("Question $it", "Answer $it") }) }
        }
        val size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY)
        // Thirty steps of 60 down, then thirty back up. After each step, every laid-out row except
        // position 19 must show its icon.
        for (dy in List(30) { 60 } + List(30) { -60 }) {
            faq.scrollBy(0, dy)
            faq.measure(size, size)
            faq.layout(0, 0, 200, 200)
            for (i in 0 until faq.childCount) {
                val child = faq.getChildAt(i)
                if (faq.getChildAdapterPosition(child) != 19) assertTrue(child.findViewById<View>(R.id.iconView).isVisible)
            }
        }
        // back returns to the hub, and openHelp reuses it along with its expanded help list.
        back()
        // Rows 2 and 3 open the privacy policy and the terms, whose content comes from the config.
        openHelp<PrivacyPolicyFragment>(2)
        host.idleUntil { host.text(R.id.content).startsWith("We keep only the data needed") }
        back()
        openHelp<TermsOfServiceFragment>(3)
        host.idleUntil { host.text(R.id.content).startsWith("By using the wallet you agree") }
    }

    @Test
    fun theAccountIsDeletedInTwoStepsWithThePassword() {
        // Row 4 of the help list opens account deletion, and delete_btn asks for the password.
        openHelp<DeleteAccountFragment>(4)
        host.click(R.id.delete_btn)
        host.waitForText("Enter your password to delete your account")

        // "short" fails on the device with the validation.password label. A wrong password reaches
        // the server and is refused, and alice stays a member.
        host.type(R.id.password_et, "short")
        host.click(R.id.confirm_btn)
        host.waitForText("validation.password".getLabel)
        host.type(R.id.password_et, "wrong-password")
        host.click(R.id.confirm_btn)
        host.waitForText("The password is wrong")
        assertTrue(alice in host.server.members)

        host.type(R.id.password_et, AppHost.PASSWORD)
        host.click(R.id.confirm_btn)
        // The right password removes alice from the server, clears the token and returns to
        // AuthFragment.
        host.waitFor<AuthFragment>()
        assertFalse(alice in host.server.members)
        assertEquals("", host.koin.get<AccountManager>().getCurrentToken())
    }
}

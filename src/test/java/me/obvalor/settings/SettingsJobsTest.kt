package me.obvalor.settings

import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R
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
import me.obvalor.settings.ui.faq.FaqFragment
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Every settings screen's job, from the settings tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsJobsTest {

    private val host = SettingsHost()
    private val alice = host.server.seedMember("alice", SettingsHost.PASSWORD, email = "alice@example.com")

    @After
    fun tearDown() = host.stop()

    private fun icon(id: Int) = shadowOf((host.view(id) as ImageView).drawable).createdFromResId

    private fun editText(id: Int): EditText = host.anyView(id)

    /** The hub, then the screen its row [row] opens. */
    private inline fun <reified T : androidx.fragment.app.Fragment> open(row: Int): T {
        host.login("alice")
        host.start()
        host.click(row)
        return host.waitFor()
    }

    /** The hub's help and support list expanded, then the screen its [position]th row opens. */
    private inline fun <reified T : androidx.fragment.app.Fragment> openHelp(position: Int): T {
        if (host.top() !is SettingsFragment) {
            host.login("alice")
            host.start()
        }
        if (host.view(R.id.help_support_list).visibility != View.VISIBLE) host.click(R.id.help_support_layout)
        host.clickRow(host.view(R.id.help_support_list) as RecyclerView, position)
        return host.waitFor()
    }

    private fun back() {
        host.activity.onBackPressed()
        host.waitFor<SettingsFragment>()
    }

    private fun row(list: Int, text: String): View {
        val recycler = host.view(list) as RecyclerView
        host.idleUntil { (0 until recycler.childCount).any { recycler.getChildAt(it).findViewById<android.widget.TextView>(R.id.itemTv).text == text } }
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.itemTv).text == text }
    }

    @Test
    fun theHubShowsEachRowsStatusOpensThePinScreenAndLogsOutAfterTheConfirmation() {
        host.login("alice")
        host.start()
        assertEquals("Phone numbers", host.text(R.id.phone_tv))
        host.idleUntil { icon(R.id.email_status_im) == R.drawable.status_success }
        // No phone, no address and no verified identity yet.
        assertEquals(R.drawable.status_warning, icon(R.id.phone_status_im))
        assertEquals(R.drawable.status_warning, icon(R.id.address_status_im))
        assertEquals(R.drawable.status_warning, icon(R.id.verify_status))

        // Without a PIN, its row opens the PIN screen to create one.
        host.click(R.id.pincode_layout)
        assertTrue(host.top()!!.childFragmentManager.findFragmentByTag("pinCode") is PinCodeFragment)
        (host.top()!!.childFragmentManager.findFragmentByTag("pinCode") as PinCodeFragment).dismiss()

        host.click(R.id.logout)
        assertTrue(host.shows("Do you want to log out?"))
        host.click(host.anyView<View>(R.id.yes))
        host.idleUntil { host.elsewhere() == "authFlow" }
        assertEquals("", host.koin.get<AccountManager>().getCurrentToken())
    }

    @Test
    fun anEmailIsAddedWithItsCodeMadePrimaryAndTheOldOneDeleted() {
        open<EmailFragment>(R.id.email_layout)
        host.idleUntil { host.text(R.id.primary_email) == "alice@example.com" }

        shadowOf(host.activity).clickMenuItem(R.id.action_add)
        host.type(editText(R.id.email_et), "alice@work.example")
        host.click(host.anyView<View>(R.id.send_contact_tv))
        host.idleUntil { host.anyView<View>(R.id.confirm_code_et).visibility == View.VISIBLE }

        // A wrong code is refused inside the sheet; the right one confirms the address.
        val code = host.server.lastCode("alice@work.example")
        host.type(editText(R.id.confirm_code_et), if (code == "000000") "111111" else "000000")
        host.click(host.anyView<View>(R.id.confirm_code_tv))
        host.idleUntil { host.shows("The code is not valid") }
        host.type(editText(R.id.confirm_code_et), code)
        host.click(host.anyView<View>(R.id.confirm_code_tv))
        host.idleUntil { host.shows("alice@work.example is confirmed") }

        host.click(row(R.id.list, "alice@work.example").findViewById<View>(R.id.setPrimary))
        host.click(host.anyView<View>(R.id.yes))
        host.idleUntil { host.text(R.id.primary_email) == "alice@work.example" }
        assertEquals("alice@work.example", alice.email)

        host.click(row(R.id.list, "alice@example.com").findViewById<View>(R.id.delete))
        host.click(host.anyView<View>(R.id.delete))
        host.idleUntil { alice.emails.size == 1 && (host.view(R.id.list) as RecyclerView).adapter!!.itemCount == 0 }
    }

    @Test
    fun aPhoneNumberIsAddedWithItsCodeMadePrimaryAndTheOldOneDeleted() {
        alice.phones += StubServer.Contact("+15550001", verified = true, primary = true)
        open<PhoneSettingsFragment>(R.id.phone_layout)
        host.idleUntil { host.text(R.id.primary_phone) == "+15550001" }

        shadowOf(host.activity).clickMenuItem(R.id.action_add)
        val phone = editText(R.id.phone_et)
        // A number of another length than the example number is refused before anything is sent.
        host.type(phone, "201")
        host.click(host.anyView<View>(R.id.send_contact_tv))
        assertTrue(host.shows("validation.phone".getLabel))
        host.type(phone, phone.hint.filter { it.isDigit() }.toString())
        host.click(host.anyView<View>(R.id.send_contact_tv))
        host.idleUntil { host.anyView<View>(R.id.confirm_code_et).visibility == View.VISIBLE }
        val number = host.server.sentCodes.last().first
        host.type(editText(R.id.confirm_code_et), host.server.lastCode(number))
        host.click(host.anyView<View>(R.id.confirm_code_tv))
        host.idleUntil { host.shows("$number is confirmed") }

        host.click(row(R.id.list, number).findViewById<View>(R.id.setPrimary))
        host.click(host.anyView<View>(R.id.yes))
        host.idleUntil { host.text(R.id.primary_phone) == number }
        assertEquals(number, alice.phone)

        host.click(row(R.id.list, "+15550001").findViewById<View>(R.id.delete))
        host.click(host.anyView<View>(R.id.delete))
        host.idleUntil { alice.phones.size == 1 && (host.view(R.id.list) as RecyclerView).adapter!!.itemCount == 0 }
    }

    @Test
    fun theAddressIsCheckedThenSaved() {
        open<AddressFragment>(R.id.address_layout)
        host.click(R.id.save_address)
        assertNotNull(editText(R.id.address_et).error)
        assertEquals("", alice.address["address"])

        host.type(R.id.address_et, "1 Main Street")
        host.type(R.id.zip_code_et, "10001")
        host.type(R.id.state_et, "NY")
        host.type(R.id.city_et, "New York")
        host.click(R.id.save_address)
        host.idleUntil { host.shows("Your address is saved") }
        assertEquals("1 Main Street", alice.address["address"])
        assertEquals("United States", alice.address["country"])
        assertEquals("New York", alice.address["city"])
    }

    @Test
    fun thePasswordChangesOnlyWithTheCurrentOneAndTwoEqualNewOnes() {
        open<PasswordFragment>(R.id.password_layout)
        fun field(id: Int) = (host.view(id) as PasswordLayout).inputView!!
        host.type(field(R.id.currentPasswordEt), "wrong-password")
        host.type(field(R.id.newPasswordEt), "new-password-1")
        host.type(field(R.id.repeatPasswordEt), "new-password-2")
        host.click(R.id.changePasswordTv)
        assertTrue(host.shows("validation.passwords-not-match".getLabel))

        host.type(field(R.id.repeatPasswordEt), "new-password-1")
        host.click(R.id.changePasswordTv)
        host.idleUntil { host.shows("The current password is wrong") }
        assertEquals(SettingsHost.PASSWORD, alice.password)

        host.type(field(R.id.currentPasswordEt), SettingsHost.PASSWORD)
        host.click(R.id.changePasswordTv)
        host.idleUntil { host.shows("Your password is changed") }
        assertEquals("new-password-1", alice.password)
        assertEquals("", field(R.id.newPasswordEt).text.toString())
    }

    @Test
    fun theSenderIsMadeToPayTheFee() {
        open<FeeSettingsFragment>(R.id.fee_settings)
        val spinner = host.view(R.id.spinner) as Spinner
        host.idleUntil { host.text(R.id.fee_description_tv).isNotEmpty() }
        spinner.setSelection(1)
        host.idleUntil { host.text(R.id.fee_description_tv) == "settings.fees.value-description.sender".getLabel }
        host.click(R.id.save_btn)
        host.idleUntil { alice.feePayer == "sender" }
    }

    @Test
    fun languageDateFormatAndTimeZoneAreSaved() {
        open<LocalizationFragment>(R.id.lang_time_layout)
        (host.view(R.id.locale_sp) as Spinner).setSelection(1)
        (host.view(R.id.date_format_sp) as Spinner).setSelection(1)
        (host.view(R.id.timezone_sp) as Spinner).setSelection(2)
        host.idleUntil { true }
        host.click(R.id.save_bt)
        host.idleUntil { alice.timezone == "Europe/London" }
        assertEquals("es", alice.locale)
        assertEquals("d/m/Y H:i", alice.dateformat)
        val prefs = host.koin.get<SharedPrefsManager>()
        assertEquals("es", prefs.currentLocale)
        assertEquals("London", prefs.currentTimeZone?.label)
    }

    @Test
    fun anIdentityDocumentIsUploadedSubmittedAndThenShownAsInReview() {
        val screen = open<ObvaLorVerifiedFragment>(R.id.verify_layout)
        host.idleUntil { (host.view(R.id.docTypeSp) as Spinner).count == 3 }
        (host.view(R.id.docTypeSp) as Spinner).setSelection(1)
        host.type(R.id.firstNameEt, "Alice")
        host.type(R.id.lastNameEt, "Smith")
        host.type(R.id.docNumberEt, "X1234567")
        host.click(R.id.birthDateEt)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(1990, 0, 15)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        host.idleUntil { true }

        // Nothing is sent while an image is missing.
        host.click(R.id.saveBt)
        assertTrue(host.shows("fields.doc_img_front".getLabel.getRequiredField))

        host.click(R.id.frontIdBt)
        host.pickImage("front.png")
        host.idleUntil { screen.viewModel.document?.img_front != null }
        host.click(R.id.backIdBt)
        host.pickImage("back.png")
        host.click(R.id.uploadSelfiePictureBt)
        host.pickImage("selfie.png")
        host.idleUntil { screen.viewModel.document?.img_selfie != null && screen.viewModel.document?.img_back != null }

        host.click(R.id.saveBt)
        host.idleUntil { host.view(R.id.onReviewLayout).visibility == View.VISIBLE }
        assertEquals("settings.document.is_processing".getLabel, host.text(R.id.reviewStatusTv))
        val document = alice.document!!
        assertEquals("id_card", document["doc_type"])
        assertEquals("1990-01-15", document["date_of_birth"])
        assertEquals("pending", document["status"])
        assertTrue((document["img_selfie"] as String).isNotEmpty())
    }

    @Test
    fun supportMessagesGoOutWithAnAttachmentAndWithout() {
        openHelp<ContactSupportFragment>(1)
        host.click((host.view(R.id.attachments) as RecyclerView).let {
            host.idleUntil { it.findViewHolderForAdapterPosition(0) != null }
            it.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.camera)
        })
        host.pickImage("screenshot.png")
        host.idleUntil { (host.view(R.id.attachments) as RecyclerView).adapter!!.itemCount == 2 }

        host.type(R.id.core_issue, "Card declined")
        host.type(R.id.additional_comments, "My card was declined twice.")
        host.click(R.id.send)
        host.idleUntil { host.server.supportMessages.size == 1 }
        assertEquals("alice@example.com", host.server.supportMessages[0]["email"])
        assertTrue(host.server.supportMessages[0]["attachments"]!!.isNotEmpty())

        host.idleUntil { host.text(R.id.core_issue).isEmpty() }
        host.type(R.id.core_issue, "Thanks")
        host.type(R.id.additional_comments, "It works now.")
        host.click(R.id.send)
        host.idleUntil { host.server.supportMessages.size == 2 }
        assertEquals("", host.server.supportMessages[1]["attachments"])
    }

    @Test
    fun theFaqAndTheTwoPagesShowTheConfigsTexts() {
        openHelp<FaqFragment>(0)
        host.idleUntil { host.shows("How do I load my balance?") }
        back()
        openHelp<PrivacyPolicyFragment>(2)
        host.idleUntil { host.text(R.id.content).startsWith("We keep only the data needed") }
        back()
        openHelp<TermsOfServiceFragment>(3)
        host.idleUntil { host.text(R.id.content).startsWith("By using the wallet you agree") }
    }

    @Test
    fun theAccountIsDeletedInTwoStepsWithThePassword() {
        openHelp<DeleteAccountFragment>(4)
        host.click(R.id.delete_btn)
        host.idleUntil { host.shows("Enter your password to delete your account") }

        host.type(editText(R.id.password_et), "short")
        host.click(host.anyView<View>(R.id.confirm_btn))
        assertTrue(host.shows("validation.password".getLabel))
        host.type(editText(R.id.password_et), "wrong-password")
        host.click(host.anyView<View>(R.id.confirm_btn))
        host.idleUntil { host.shows("The password is wrong") }
        assertTrue(alice in host.server.members)

        host.type(editText(R.id.password_et), SettingsHost.PASSWORD)
        host.click(host.anyView<View>(R.id.confirm_btn))
        host.idleUntil { host.elsewhere() == "authFlow" }
        assertFalse(alice in host.server.members)
        assertEquals("", host.koin.get<AccountManager>().getCurrentToken())
    }
}

/*
 * Walks the start with no session through the welcome pages, log in by username, phone and email,
 * sign-up by email and phone, password reset and the terms page. Most tests seed one member on the
 * stub server, launch, skip to login and type into inputs by id. Verification codes are read back
 * from the server's record of sent codes. A session counts as made once the main screen shows and
 * AccountManager holds a non-empty token. Countdowns are driven by moving the main looper's clock.
 */
package me.obvalor.auth

import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.auth.ui.login.LoginFragment
import me.obvalor.auth.ui.registration.RegistrationFragment
import me.obvalor.auth.ui.registration.email.ContactVerifyFragment
import me.obvalor.auth.ui.resetPassword.ResetPasswordFragment
import me.obvalor.auth.ui.termsOfUse.TermsOfUseFragment
import me.obvalor.auth.ui.welcome.WelcomeFragment
import me.obvalor.core.account.AccountManager
import me.obvalor.custom.Input
import me.obvalor.main.MainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-in, sign-up, password reset and the terms, from the app's start with no session. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val host = AppHost()
    private val accountManager get() = host.koin.get<AccountManager>()

    @After
    fun tearDown() = host.stop()

    /**
     * Seeds the member every login test logs in as, with username, email and phone, then skips the
     * welcome pages.
     */
    private fun openLogin() {
        host.server.seedMember("alice", "secret1", email = "alice@example.com", phone = "+12015550123")
        host.launch()
        host.waitFor<WelcomeFragment>()
        host.click(R.id.skip)
        host.waitFor<LoginFragment>()
    }

    private fun selectTab(tabs: Int, index: Int) {
        host.view<TabLayout>(tabs).getTabAt(index)!!.select()
        // Idling lets the tab change reach the form before anything is typed.
        host.idle()
    }

    private fun signedIn() {
        host.waitFor<MainFragment>()
        assertTrue(accountManager.getCurrentToken().isNotEmpty())
    }

    @Test
    fun welcomePagesLeadToLogIn() {
        host.launch()
        host.waitFor<WelcomeFragment>()
        // Three taps on next reach page index 3, the last one, and a fourth tap leaves the pager
        // for login.
        repeat(3) { host.click(R.id.next) }
        assertEquals(3, host.view<ViewPager>(R.id.viewPager).currentItem)
        host.click(R.id.next)
        host.waitFor<LoginFragment>()
    }

    @Test
    fun logInWithUsernameShowsTheServersMessageThenOpensTheMainTabs() {
        openLogin()
        // The login is tried only once a device uid has been stored.
        host.idleUntil { accountManager.getDeviceUid().isNotEmpty() }
        host.type(R.id.usernameLoginInput, "alice")
        host.type(R.id.password_input, "wrong-1")
        host.click(R.id.login_btn)
        host.waitForText("Wrong login or password")
        // A refused login leaves the stored token empty.
        assertEquals("", accountManager.getCurrentToken())
        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        signedIn()
    }

    @Test
    fun logInWithPhone() {
        openLogin()
        selectTab(R.id.tabLayout, 1)
        // Only the national number is typed, yet the login matches the seeded number with its
        // country code.
        host.type(R.id.editTextPhone, "2015550123")
        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        signedIn()
    }

    @Test
    fun logInChecksThePasswordAndTheIdentifierFirst() {
        openLogin()
        // The checks come in a fixed order: an empty password is reported before the missing
        // identifier, which comes before its format.
        host.click(R.id.login_btn)
        host.waitForText("The password must have at least 6 characters")
        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        host.waitForText("Username is required")
        host.type(R.id.usernameLoginInput, "-_-")
        host.click(R.id.login_btn)
        host.waitForText("Enter a valid username")
        // Tab 2 is email and tab 1 is phone, and each tab checks its own input.
        selectTab(R.id.tabLayout, 2)
        host.type(R.id.emailLoginInput, "alice@")
        host.click(R.id.login_btn)
        host.waitForText("Enter a valid email")
        selectTab(R.id.tabLayout, 1)
        host.type(R.id.editTextPhone, "20155")
        host.click(R.id.login_btn)
        host.waitForText("Enter a valid phone number")
        // None of the refused attempts stored a session.
        assertEquals("", accountManager.getCurrentToken())
    }

    private fun openSignUp() {
        openLogin()
        host.click(R.id.sign_up_login)
        host.waitFor<RegistrationFragment>()
    }

    /**
     * Waits until the pager shows the page at index.
     */
    private fun page(pager: Int, index: Int) = host.idleUntil { host.view<ViewPager>(pager).currentItem == index }

    /** Enters the code sent to [contact], then the password twice. */
    private fun verifyAndSetPassword(contact: String, pager: Int = R.id.view_pager) {
        page(pager, 1)
        host.type(R.id.verify_code, host.server.lastCode(contact))
        host.click(R.id.next_btn)
        page(pager, 2)
        host.type(R.id.new_password, "newsecret1")
        host.type(R.id.password_confirm, "newsecret1")
        host.click(R.id.next_btn)
        signedIn()
    }

    @Test
    fun signUpByEmailNeedsTheTermsTheRightCodeAndMatchingPasswords() {
        openSignUp()
        host.type(R.id.email_et, "bob@example.com")
        host.click(R.id.next_btn)
        // The terms must be accepted before any code is sent.
        host.waitForText("Please accept the terms of service")
        host.click(R.id.termsCheckbox)
        host.click(R.id.next_btn)
        page(R.id.view_pager, 1)
        host.click(R.id.next_btn)
        // An empty code is refused locally, so the error is there at once, with no wait.
        assertEquals("Code is required", host.view<Input>(R.id.verify_code).error)
        host.type(R.id.verify_code, "000000")
        host.click(R.id.next_btn)
        // A wrong code is refused by the server, so the error is polled for.
        host.idleUntil { host.view<Input>(R.id.verify_code).error == "Enter the code you received" }
        host.type(R.id.verify_code, host.server.lastCode("bob@example.com"))
        host.click(R.id.next_btn)
        page(R.id.view_pager, 2)
        host.type(R.id.new_password, "newsecret1")
        host.type(R.id.password_confirm, "newsecret2")
        host.click(R.id.next_btn)
        // The mismatch is caught before the server is asked.
        assertEquals("The passwords do not match", host.view<Input>(R.id.password_confirm).error)
        host.type(R.id.password_confirm, "newsecret1")
        host.click(R.id.next_btn)
        signedIn()
        // The server holds the chosen password for the new member.
        assertEquals("newsecret1", host.server.members.single { it.email == "bob@example.com" }.password)
    }

    @Test
    fun signUpByPhoneWithTheNumberChangedWhenTheCodeIsSentAgain() {
        openSignUp()
        selectTab(R.id.tabs, 1)
        host.click(R.id.termsCheckbox)
        host.type(R.id.editText_carrierNumber, "2015550100")
        host.click(R.id.next_btn)
        page(R.id.view_pager, 1)
        // The ten typed digits were sent with the +1 prefix.
        assertEquals("+12015550100", host.server.sentCodes.last().first)
        assertTrue(host.text(R.id.resend_tv).startsWith("Send again in"))
        // Moving the main looper 61 s on lets the countdown end and the label turn to resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("Resend code", host.text(R.id.resend_tv))
        host.click(R.id.resend_tv)
        // The sheet made again from its class, as after a rotation, changes the number as well.
        val sheet = host.fragments().filterIsInstance<ContactVerifyFragment>().single()
        // The sheet is dismissed, then a new one is made from its class under the dialog tag.
        sheet.dismiss()
        host.remake(ContactVerifyFragment::class.java, sheet.parentFragmentManager, "dialog")
        host.click(R.id.btn_change_number)
        host.type(R.id.editText_carrierNumber, "2015550111")
        host.click(R.id.btn_send_code)
        // The countdown starts again once the answer, with the new code's token, is back.
        host.idleUntil { host.server.sentCodes.last().first == "+12015550111" && host.text(R.id.resend_tv).startsWith("Send again in") }
        verifyAndSetPassword("+12015550111")
    }

    @Test
    fun resetAForgottenPasswordByEmail() {
        openLogin()
        host.click(R.id.forgot_password)
        host.waitFor<ResetPasswordFragment>()
        host.type(R.id.email_et, "nobody@example.com")
        host.click(R.id.next_btn)
        // An unknown email gets the server's message naming it.
        host.waitForText("No account has nobody@example.com")
        host.type(R.id.email_et, "alice@example.com")
        host.click(R.id.next_btn)
        page(R.id.view_pager_reset, 1)
        host.click(R.id.next_btn)
        // On the code page, an empty code is refused at once.
        assertEquals("Code is required", host.view<Input>(R.id.verify_code).error)
        // The countdown runs from the server's wait, then resend is offered.
        host.idleUntil { host.text(R.id.resend_tv).matches(Regex("Send again in \\d+")) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("Resend code", host.text(R.id.resend_tv))
        // The reset then goes on as a sign-up would, ending with a session.
        verifyAndSetPassword("alice@example.com", R.id.view_pager_reset)
        assertEquals("newsecret1", host.server.member("alice").password)
    }

    @Test
    fun resetAForgottenPasswordByPhone() {
        openLogin()
        host.click(R.id.forgot_password)
        host.waitFor<ResetPasswordFragment>()
        selectTab(R.id.tab_layout, 1)
        // The phone reset sends its code to the +1 number, which verifyAndSetPassword reads back.
        host.type(R.id.editTextCarrierNumber, "2015550123")
        host.click(R.id.next_btn)
        verifyAndSetPassword("+12015550123", R.id.view_pager_reset)
        assertEquals("newsecret1", host.server.member("alice").password)
    }

    @Test
    fun termsOfUseShowTheConfigsPage() {
        openSignUp()
        host.click(R.id.terms_of_use)
        host.waitFor<TermsOfUseFragment>()
        // The terms text is only checked to be non-empty.
        assertTrue(host.text(R.id.content).isNotEmpty())
    }
}

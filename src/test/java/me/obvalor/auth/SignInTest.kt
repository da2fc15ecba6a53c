package me.obvalor.auth

import android.app.Application
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import me.obvalor.R
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.auth.ui.login.LoginFragment
import me.obvalor.auth.ui.registration.RegistrationFragment
import me.obvalor.auth.ui.registration.email.ContactVerifyFragment
import me.obvalor.auth.ui.resetPassword.ResetPasswordFragment
import me.obvalor.auth.ui.termsOfUse.TermsOfUseFragment
import me.obvalor.custom.Input
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import me.obvalor.auth.ui.welcome.WelcomeFragment
import me.obvalor.core.account.AccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInTest {
    private val host = AuthHost()
    private val accountManager get() = GlobalContext.get().get<AccountManager>()

    @After
    fun tearDown() = host.stop()

    private fun openLogin(): LoginFragment {
        host.server.seedMember("alice", "secret1", email = "alice@example.com", phone = "+12015550123")
        host.start(AuthFragment.AuthFragmentFactory())
        host.waitFor<WelcomeFragment>()
        host.click(R.id.skip)
        return host.waitFor()
    }

    private fun selectTab(index: Int) {
        host.view<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        host.idle()
    }

    @Test
    fun welcomePagesLeadToLogIn() {
        host.start(AuthFragment.AuthFragmentFactory())
        host.waitFor<WelcomeFragment>()
        assertEquals("Your wallet in your pocket", host.view<TextView>(R.id.tvParagraph1).text.toString())
        repeat(3) { host.click(R.id.next) }
        assertEquals(3, host.view<ViewPager>(R.id.viewPager).currentItem)
        host.click(R.id.next)
        host.waitFor<LoginFragment>()
    }

    @Test
    fun logInWithUsernameShowsTheServersMessageThenOpensTheMainTabs() {
        openLogin()
        host.idleUntil { accountManager.getDeviceUid().isNotEmpty() }
        host.type(R.id.usernameLoginInput, "alice")
        host.type(R.id.password_input, "wrong-1")
        host.click(R.id.login_btn)
        host.waitForText("Wrong login or password")
        assertEquals("", accountManager.getCurrentToken())

        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        host.waitForMainTabs()
        assertTrue(accountManager.getCurrentToken().isNotEmpty())
    }

    @Test
    fun logInWithEmail() {
        openLogin()
        selectTab(2)
        host.type(R.id.emailLoginInput, "alice@example.com")
        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        host.waitForMainTabs()
    }

    @Test
    fun logInWithPhone() {
        openLogin()
        selectTab(1)
        host.type(R.id.editTextPhone, "2015550123")
        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        host.waitForMainTabs()
    }

    @Test
    fun logInChecksThePasswordAndTheIdentifierFirst() {
        openLogin()
        host.click(R.id.login_btn)
        host.waitForText("The password must have at least 8 characters")
        host.type(R.id.password_input, "12345")
        host.click(R.id.login_btn)
        host.waitForText("The password must have at least 8 characters")
        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        host.waitForText("Username is required")
        host.type(R.id.usernameLoginInput, "-_-")
        host.click(R.id.login_btn)
        host.waitForText("Enter a valid username")
        selectTab(2)
        host.type(R.id.emailLoginInput, "alice@")
        host.click(R.id.login_btn)
        host.waitForText("Enter a valid email")
        selectTab(1)
        host.type(R.id.editTextPhone, "20155")
        host.click(R.id.login_btn)
        host.waitForText("Enter a valid phone number")
        assertEquals("", accountManager.getCurrentToken())
    }

    private fun openSignUp() {
        openLogin()
        host.click(R.id.sign_up_login)
        host.waitFor<RegistrationFragment>()
    }

    /** Enters the code on the verification page and the password twice on the last page. */
    private fun verifyAndSetPassword(contact: String, pager: Int = R.id.view_pager) {
        host.idleUntil { host.view<ViewPager>(pager).currentItem == 1 }
        host.type(R.id.verify_code, "000000")
        host.click(R.id.next_btn)
        host.idleUntil { host.view<Input>(R.id.verify_code).error == "Enter the code you received" }
        host.type(R.id.verify_code, host.server.lastCode(contact))
        host.click(R.id.next_btn)
        host.idleUntil { host.view<ViewPager>(pager).currentItem == 2 }
        host.type(R.id.new_password, "newsecret1")
        host.type(R.id.password_confirm, "newsecret2")
        host.click(R.id.next_btn)
        assertEquals("The passwords do not match", host.view<Input>(R.id.password_confirm).error)
        host.type(R.id.password_confirm, "newsecret1")
        host.click(R.id.next_btn)
        host.waitForMainTabs()
        assertTrue(accountManager.getCurrentToken().isNotEmpty())
    }

    @Test
    fun signUpByEmailNeedsTheTermsAndTheCodeSent() {
        openSignUp()
        host.type(R.id.email_et, "bob@example.com")
        host.click(R.id.next_btn)
        host.waitForText("Please accept the terms of service")
        host.click(R.id.termsCheckbox)
        host.click(R.id.next_btn)
        verifyAndSetPassword("bob@example.com")
        assertEquals("newsecret1", host.server.members.single { it.email == "bob@example.com" }.password)
    }

    @Test
    fun signUpByPhoneWithTheContactChangedBeforeTheCodeIsSentAgain() {
        openSignUp()
        host.view<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        host.click(R.id.termsCheckbox)
        host.type(R.id.editText_carrierNumber, "2015550100")
        host.click(R.id.next_btn)
        host.idleUntil { host.view<ViewPager>(R.id.view_pager).currentItem == 1 }
        assertEquals("+12015550100", host.server.sentCodes.last().first)
        val resend = host.view<TextView>(R.id.resend_tv)
        assertTrue(resend.text.startsWith("Send again in"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("Resend code", resend.text.toString())
        resend.performClick()
        host.idle()
        val sheet = host.waitForDialog<ContactVerifyFragment>()
        host.click(R.id.btn_change_number, sheet.requireView())
        host.type(R.id.editText_carrierNumber, "2015550111", sheet.requireView())
        host.click(R.id.btn_send_code, sheet.requireView())
        host.idleUntil { host.server.sentCodes.last().first == "+12015550111" }
        verifyAndSetPassword("+12015550111")
    }

    @Test
    fun resetAForgottenPasswordByEmail() {
        openLogin()
        host.click(R.id.forgot_password)
        host.waitFor<ResetPasswordFragment>()
        host.type(R.id.email_et, "nobody@example.com")
        host.click(R.id.next_btn)
        host.waitForText("No account has nobody@example.com")
        host.type(R.id.email_et, "alice@example.com")
        host.click(R.id.next_btn)
        verifyAndSetPassword("alice@example.com", R.id.view_pager_reset)
        assertEquals("newsecret1", host.server.member("alice").password)
    }

    @Test
    fun termsOfUseShowTheConfigsPage() {
        openSignUp()
        host.click(R.id.terms_of_use)
        host.waitFor<TermsOfUseFragment>()
        assertTrue(host.view<TextView>(R.id.content).text.isNotEmpty())
    }
}

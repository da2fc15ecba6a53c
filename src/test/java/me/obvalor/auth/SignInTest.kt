package me.obvalor.auth

import android.app.Application
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import me.obvalor.R
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.auth.ui.login.LoginFragment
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
        assertEquals("mainFlow", host.elsewhere())
        assertTrue(accountManager.getCurrentToken().isNotEmpty())
    }

    @Test
    fun logInWithEmail() {
        openLogin()
        selectTab(2)
        host.type(R.id.emailLoginInput, "alice@example.com")
        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        assertEquals("mainFlow", host.elsewhere())
    }

    @Test
    fun logInWithPhone() {
        openLogin()
        selectTab(1)
        host.type(R.id.editTextPhone, "2015550123")
        host.type(R.id.password_input, "secret1")
        host.click(R.id.login_btn)
        assertEquals("mainFlow", host.elsewhere())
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
}

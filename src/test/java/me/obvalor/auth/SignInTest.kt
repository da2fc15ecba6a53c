package me.obvalor.auth

import android.app.Application
import android.widget.Button
import android.widget.TextView
import me.obvalor.R
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.auth.ui.login.LoginFragment
import me.obvalor.auth.ui.welcome.WelcomeFragment
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInTest {
    private val host = AuthHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun welcomePagesLeadToLogIn() {
        host.start(AuthFragment.AuthFragmentFactory())
        host.waitFor<WelcomeFragment>()
        val pager = host.view<ViewPager>(R.id.viewPager)
        assertEquals("Your wallet in your pocket", host.view<TextView>(R.id.tvParagraph1).text.toString())
        repeat(3) { host.view<TextView>(R.id.next).performClick(); host.idle() }
        assertEquals(3, pager.currentItem)
        host.view<TextView>(R.id.next).performClick()
        host.waitFor<LoginFragment>()
    }
}

package me.obvalor.auth

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import me.obvalor.AppActivity
import me.obvalor.R
import me.obvalor.auth.data.AuthRepository
import me.obvalor.core.account.AccountManager
import me.obvalor.main.MainFragment
import me.obvalor.pincode.PinCodeFragment
import me.obvalor.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The PIN at launch and on return, from the app's own start (App, AppActivity). */
@RunWith(RobolectricTestRunner::class)
class PinAtStartTest {
    private val server = StubServer().start().also { System.setProperty("obvalor.server.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun pass(millis: Long) = repeat((millis / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun AppActivity.pin() = supportFragmentManager.fragments.filterIsInstance<PinCodeFragment>().firstOrNull()

    private fun PinCodeFragment.enter(code: String) {
        code.forEach { requireView().findViewById<View>(digits[it - '0']).performClick() }
        pass(300)
    }

    @Test
    fun thePinIsAskedAtLaunchAndAgainOnlyAfterItsTimeout() {
        server.seedMember("alice", "secret12")
        // As the start does: the manifest's Firebase provider, which Robolectric doesn't run by itself.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("me.obvalor.firebaseinitprovider")?.close()
        val accountManager = GlobalContext.get().get<AccountManager>()
        runBlocking { GlobalContext.get().get<AuthRepository>().login("", "", "alice", "secret12") }
        accountManager.savePinCode("1234")

        val controller = Robolectric.buildActivity(AppActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val activity = controller.get()
        pass(6000)
        val pin = activity.pin()!!
        pin.enter("4321")
        assertTrue("Wrong PIN" in texts(pin.dialog!!.window!!.decorView))
        pin.enter("1234")
        assertNull(activity.pin())
        assertTrue(activity.supportFragmentManager.fragments.any { it is MainFragment })

        controller.pause().resume()
        pass(500)
        assertNull(activity.pin())
        controller.pause()
        // The pause saved the last visit; the PIN's timeout (300 s in the config) is made to have passed since.
        accountManager.saveLastVisit(System.currentTimeMillis() - 301_000)
        controller.resume()
        pass(500)
        assertTrue(activity.pin() != null)
    }

    private val digits = listOf(R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9)
}

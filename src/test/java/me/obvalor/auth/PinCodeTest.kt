package me.obvalor.auth

import android.app.Application
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.obvalor.R
import me.obvalor.auth.data.AuthRepository
import me.obvalor.auth.ui.welcome.WelcomeFragment
import me.obvalor.core.account.AccountManager
import me.obvalor.details.ui.AskDialogFragment
import me.obvalor.pincode.PinCodeAction
import me.obvalor.pincode.PinCodeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinCodeTest {
    private val host = AuthHost()
    private val accountManager get() = GlobalContext.get().get<AccountManager>()
    private var results = mutableListOf<Boolean>()
    private var closed = 0
    private lateinit var pin: PinCodeFragment

    @Before
    fun setUp() {
        host.server.seedMember("alice", "secret1")
        host.start(AuthHost.Elsewhere("mainFlow"))
        runBlocking { GlobalContext.get().get<AuthRepository>().login("", "", "alice", "secret1") }
    }

    @After
    fun tearDown() = host.stop()

    private fun show(action: PinCodeAction, canFinish: Boolean = false) {
        pin = PinCodeFragment.create({ results += it }, { closed++ }, canFinish, action)
        pin.show(host.activity.supportFragmentManager, "pinCode")
        host.idleUntil { pin.view != null }
    }

    private fun enter(code: String) {
        code.forEach { host.click(digits[it - '0'], pin.requireView()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    private fun shown(text: String) = host.idleUntil { text in host.texts(pin.dialog!!.window!!.decorView) }

    private fun title() = pin.requireView().findViewById<TextView>(R.id.pinCodeTitle).text.toString()

    @Test
    fun createAskedTwiceAndAMismatchStartsAgain() {
        show(PinCodeAction.CREATE)
        enter("1234")
        assertEquals("Confirm PIN", title())
        enter("5678")
        shown("The PINs do not match")
        assertEquals("Create PIN", title())
        enter("1234")
        enter("1234")
        assertEquals("1234", accountManager.getPinCode())
        assertTrue(accountManager.getEnablePinCodeBiometricData())
        host.idleUntil { pin.dialog == null }
        assertEquals(1, closed)
    }

    @Test
    fun changeChecksTheOldPinFirst() {
        accountManager.savePinCode("1234")
        show(PinCodeAction.CHANGE)
        enter("9999")
        shown("Wrong PIN")
        enter("1234")
        assertEquals("Create PIN", title())
        enter("4321")
        enter("4321")
        assertEquals("4321", accountManager.getPinCode())
    }

    @Test
    fun removeChecksThePin() {
        accountManager.savePinCode("1234")
        show(PinCodeAction.DELETE)
        enter("1111")
        shown("Wrong PIN")
        enter("1234")
        assertNull(accountManager.getPinCode())
        assertFalse(accountManager.getEnablePinCodeBiometricData())
    }

    @Test
    fun verifyAtStartLetsOnlyTheRightPinThrough() {
        accountManager.savePinCode("1234")
        show(PinCodeAction.NONE, canFinish = true)
        host.click(R.id.biometric, pin.requireView())
        shown("Fingerprint is turned off")
        enter("4321")
        shown("Wrong PIN")
        assertTrue(results.isEmpty())
        enter("1234")
        assertEquals(listOf(true), results)
        host.idleUntil { pin.dialog == null }
    }

    @Test
    fun forgotPinLogsOutAndReturnsToSignIn() {
        accountManager.savePinCode("1234")
        show(PinCodeAction.NONE, canFinish = true)
        host.click(R.id.forgotPinCode, pin.requireView())
        val ask = host.waitForDialog<AskDialogFragment>()
        host.click(R.id.yes, ask.requireView())
        host.waitFor<WelcomeFragment>()
        // The local session is cleared only after the server's logout succeeded.
        assertEquals("", accountManager.getCurrentToken())
    }

    private val digits = listOf(R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9)
}

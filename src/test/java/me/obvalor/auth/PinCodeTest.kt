/*
 * Drives the PIN screens of a signed-in member: a PIN is created from the card home, changed and
 * removed in settings, passed by the fingerprint prompt, asked at launch and again once its
 * timeout has passed, and forgotten. Digits are entered by clicking the keypad views and letting
 * the main looper run. The PIN asked at start is found by its fragment tag, while
 * shown<PinCodeFragment> covers the others. Results are read back through AccountManager.
 */
package me.obvalor.auth

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import java.time.Duration
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.auth.ui.welcome.WelcomeFragment
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.core.account.AccountManager
import me.obvalor.main.MainFragment
import me.obvalor.pincode.PinCodeFragment
import me.obvalor.settings.ui.core.SettingsFragment
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

/** The PIN: offered on the card home, changed and removed in settings, passed by fingerprint, asked at launch and after its timeout, forgotten. */
@RunWith(RobolectricTestRunner::class)
class PinCodeTest {
    private val host = AppHost()
    private val accountManager get() = host.koin.get<AccountManager>()

    /**
     * Runs before each test, so every launch finds a session and reaches the PIN step rather than
     * sign-in.
     */
    @Before
    fun signIn() {
        host.server.seedMember("alice", AppHost.PASSWORD)
        host.login("alice")
    }

    @After
    fun tearDown() = host.stop()

    /**
     * Each character picks its key by digit value: for example, '7' - '0' = 7 gives digits[7]. The
     * 200 ms on the main looper let the screen act on the last digit.
     */
    private fun enter(code: String) {
        code.forEach { host.click(digits[it - '0']) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    private fun pinAtStart() = host.activity.supportFragmentManager.findFragmentByTag("pinCode")

    private fun title() = host.text(R.id.pinCodeTitle)

    @Test
    fun theHomeOffersToCreateAPinAskedTwiceAndSettingsChangeAndRemoveIt() {
        host.launch()
        host.waitFor<ObvaLorFragment>()
        host.waitFor<PinCodeFragment>()
        enter("1234")
        assertEquals("Confirm PIN", title())
        // A first entry moves on to confirmation. A different second entry reports the mismatch
        // and starts over at Create PIN.
        enter("5678")
        host.waitForText("The PINs do not match")
        assertEquals("Create PIN", title())
        enter("1234")
        enter("1234")
        host.waitForText("PIN saved")
        assertNull(host.shown<PinCodeFragment>())
        assertEquals("1234", accountManager.getPinCode())
        // Creating a PIN here also leaves fingerprint use switched on.
        assertTrue(accountManager.getEnablePinCodeBiometricData())

        openSettings()
        host.click(R.id.pincode_layout)
        host.clickText("Change PIN")
        host.waitFor<PinCodeFragment>()
        // Changing the PIN asks for the current one first: a wrong one is refused, and the right
        // one opens Create PIN for the new code.
        enter("9999")
        host.waitForText("Wrong PIN")
        enter("1234")
        assertEquals("Create PIN", title())
        enter("4321")
        enter("4321")
        host.idleUntil { accountManager.getPinCode() == "4321" && host.shown<PinCodeFragment>() == null }

        host.click(R.id.pincode_layout)
        host.clickText("Remove PIN")
        host.waitFor<PinCodeFragment>()
        enter("4321")
        host.idleUntil { accountManager.getPinCode() == null && host.shown<PinCodeFragment>() == null }
        // With no PIN left, the fingerprint setting is no longer shown.
        assertFalse(host.shows("Fingerprint"))
    }

    private fun openSettings() {
        host.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_settings
        host.waitFor<SettingsFragment>()
        // The settings flow opens its root twice (from its view model and on attach); the second is shown a step later.
        host.idle()
    }

    /** Pauses, lets the PIN's timeout pass, hands the running activity [intent] if one is given, and resumes. */
    private fun resumeAfterPinTimeout(intent: Intent? = null) {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(host.activity)
        // The pause saved the last visit; the PIN's timeout (300 s in the config) is made to have passed since.
        accountManager.saveLastVisit(System.currentTimeMillis() - 301_000)
        // A given intent reaches the activity between pause and resume, as a link opened while the
        // app was in the background would.
        intent?.let { instrumentation.callActivityOnNewIntent(host.activity, it) }
        instrumentation.callActivityOnResume(host.activity)
        host.idleUntil { pinAtStart() != null }
    }

    @Test
    fun theFingerprintPassesThePinAtLaunchUntilSettingsSwitchItOff() {
        // The PIN and fingerprint are stored before launch, so the start asks for the PIN and
        // opens the prompt.
        accountManager.savePinCode("1234")
        accountManager.setPinCodeBiometricData(true)
        host.launch()
        host.waitFor<PinCodeFragment>()
        host.idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        host.idleUntil { pinAtStart() == null }
        host.waitFor<MainFragment>()

        openSettings()
        // Tapping this row switches fingerprint use off.
        host.click(R.id.pincode_face_or_touch_id_layout)
        assertFalse(accountManager.getEnablePinCodeBiometricData())
        resumeAfterPinTimeout()
        // After the timeout the PIN is asked again, and its fingerprint key now only reports that
        // fingerprint is off.
        host.click(R.id.biometric)
        host.waitForText("Fingerprint is turned off")
    }

    @Test
    fun atLaunchOnlyTheRightPinPassesOnToTheLinkAndItIsAskedAgainAfterItsTimeout() {
        accountManager.savePinCode("1234")
        host.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/p/ref42")))
        host.waitFor<PinCodeFragment>()
        assertEquals("Enter PIN", title())
        // The link waits behind the PIN, so its screen is not opened before the right code is
        // entered.
        assertNull(host.shown<RequestingPaymentFragment>())
        enter("4321")
        host.waitForText("Wrong PIN")
        enter("1234")
        host.idleUntil { host.shown<PinCodeFragment>() == null }
        assertEquals("ref42", host.waitFor<RequestingPaymentFragment>().requireArguments().getString("ref_id"))

        // A pause and resume well inside the timeout must not ask for the PIN again.
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(host.activity)
        instrumentation.callActivityOnResume(host.activity)
        host.idle()
        assertNull(pinAtStart())

        // A link opened while the app runs, once the PIN's timeout has passed, waits for the PIN too.
        fun opened() = host.fragments().filterIsInstance<RequestingPaymentFragment>().map { it.requireArguments().getString("ref_id") }
        resumeAfterPinTimeout(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/p/ref43")))
        // The link handed in on resume is held until the PIN is entered.
        assertFalse("ref43" in opened())
        enter("1234")
        host.idleUntil { "ref43" in opened() }
    }

    @Test
    fun aPinDialogMadeAgainAsOnARotationStillTakesThePin() {
        accountManager.savePinCode("1234")
        host.launch()
        host.waitFor<PinCodeFragment>()
        // A new instance is made from the class with the start dialog's arguments, as the system
        // would after a rotation, and the keys are clicked on its own view.
        val restored = host.remake(PinCodeFragment::class.java, host.activity.supportFragmentManager, "restored", pinAtStart()!!.arguments)
        "1234".forEach { restored.requireView().findViewById<View>(digits[it - '0']).performClick() }
        // The restored dialog takes the right PIN and removes itself.
        host.idleUntil { !restored.isAdded }
    }

    @Test
    fun forgotPinAtLaunchLogsOutAndReturnsToSignIn() {
        accountManager.savePinCode("1234")
        host.launch()
        host.waitFor<PinCodeFragment>()
        host.clickText("Forgot PIN?")
        // Confirming the forgotten PIN signs the member out: the stored token is cleared and the
        // welcome flow opens.
        host.click(R.id.yes)
        host.waitFor<WelcomeFragment>()
        assertEquals("", accountManager.getCurrentToken())
    }

    /**
     * The keypad ids are in digit order, so the index of each id is the digit it types.
     */
    private val digits = listOf(R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9)
}

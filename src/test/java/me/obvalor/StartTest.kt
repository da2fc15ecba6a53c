/*
 * Checks what the app does at start, each test with a fresh AppHost and its stub server. Data is
 * seeded on the server and, where a session is wanted, a member is logged in before launch, so the
 * app finds that session as it starts. Launch hands AppActivity an intent, and waitFor then polls
 * until the expected fragment is shown and returns it, so its arguments can be checked. The host
 * is stopped after every test.
 */
package me.obvalor

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.card.ui.sendPayment.SendPaymentFragment
import me.obvalor.core.NOTIF_ID
import me.obvalor.core.NOTIF_MESSAGE
import me.obvalor.core.NOTIF_REF_ID
import me.obvalor.core.NOTIF_TITLE
import me.obvalor.core.NOTIF_TYPE
import me.obvalor.main.MainFragment
import me.obvalor.notifications.ui.notificationDetail.NotificationDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The start's jobs, from the manifest's App and AppActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host and server.
     */
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * Must run before host.launch, because the stored session is what sends the start to the main
     * tabs instead of sign-in.
     */
    private fun signedIn() {
        host.server.seedMember("carol", AppHost.PASSWORD, email = "carol@example.com", balance = 50.0)
        host.login("carol")
    }

    @Test
    fun withNoSessionTheWelcomeScreenShowsTheServersLabels() {
        host.launch()
        host.waitFor<AuthFragment>()
        host.waitForText("Your wallet in your pocket")
    }

    @Test
    fun withAStoredSessionTheMainTabsOpen() {
        signedIn()
        host.launch()
        host.waitFor<MainFragment>()
        assertNull(host.shown<AuthFragment>())
    }

    @Test
    fun offlineAtLaunchTheDialogWaitsAndRetryGoesOnOnceTheNetworkIsBack() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The connected network info is kept so it can be put back before retrying.
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        host.launch(offline = true)
        host.idleUntil { host.activity.supportFragmentManager.findFragmentByTag("no_internet_dialog") != null }
        // Two hundred more idle steps show that, while offline, the start stays on the dialog
        // instead of moving on to sign-in.
        repeat(200) { host.idle() }
        assertNull(host.shown<AuthFragment>())

        connectivity.setActiveNetworkInfo(online) // no broadcast: "Try again" checks again
        host.click(R.id.try_again)
        host.idleUntil { host.activity.supportFragmentManager.findFragmentByTag("no_internet_dialog") == null }
        host.waitFor<AuthFragment>()
    }

    @Test
    fun deepLinksOpenTheRequestTheSendScreenAndTheWebsiteOrder() {
        signedIn()
        host.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/p/ref42")))
        // The last path segment of a /p/ link arrives as the request's ref_id.
        assertEquals("ref42", host.waitFor<RequestingPaymentFragment>().requireArguments().getString("ref_id"))
    }

    @Test
    fun aULinkOpensSendingToThatUser() {
        signedIn()
        host.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/u/dave/12.5")))
        val send = host.waitFor<SendPaymentFragment>().requireArguments()
        // Both parts of a /u/ link are passed on as strings, so the amount stays "12.5" as typed.
        assertEquals("dave" to "12.5", send.getString("username") to send.getString("amount"))
    }

    @Test
    fun aBLinkOpensTheWebsiteOrder() {
        signedIn()
        // The order is seeded for the signed-in member so the /b/ link has something to resolve.
        // The check below asks only for a non-empty ref_id, not a given one.
        host.server.seedWebsite(host.server.member("carol"), "shop7", "order-1", 20.0)
        host.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/b/order-1")))
        assertEquals(false, host.waitFor<RequestingPaymentFragment>().requireArguments().getString("ref_id").isNullOrEmpty())
    }

    @Test
    fun aRequestsNotificationOpensItsDetail() {
        signedIn()
        // The notification's fields ride as extras on a MAIN intent that carries no link.
        host.launch(Intent(Intent.ACTION_MAIN)
            .putExtra(NOTIF_ID, "7").putExtra(NOTIF_TYPE, "requests").putExtra(NOTIF_TITLE, "Request")
            .putExtra(NOTIF_MESSAGE, "Carol asks for 5.00").putExtra(NOTIF_REF_ID, "ref7"))
        host.waitFor<NotificationDetailFragment>()
    }
}

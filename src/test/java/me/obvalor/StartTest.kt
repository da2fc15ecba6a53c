package me.obvalor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import me.obvalor.auth.data.AuthRepository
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
import me.obvalor.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start's jobs, from the manifest's App and AppActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer().start()
            System.setProperty("obvalor.server.url", server.url)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        FirebaseApp.clearInstancesForTest()
    }

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): AppActivity {
        // Android runs the manifest's FirebaseInitProvider before the app; Robolectric leaves it to be asked for.
        app.contentResolver.acquireContentProviderClient("me.obvalor.firebaseinitprovider")?.close()
        return Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
    }

    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private inline fun <reified T : Fragment> AppActivity.find(): T? =
        fragments(supportFragmentManager).filterIsInstance<T>().firstOrNull { it.isAdded }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun logIn() {
        server.seedMember("carol", "secret123", email = "carol@example.com", balance = 50.0)
        runBlocking { GlobalContext.get().get<AuthRepository>().login("", "", "carol", "secret123") }
    }

    @Test
    fun withNoSessionTheWelcomeScreenShowsTheServersLabels() {
        val activity = launch()
        settle { activity.find<AuthFragment>() != null }
        assertNotNull(activity.find<AuthFragment>())
        settle { "Your wallet in your pocket" in texts(activity.window.decorView) }
        assertTrue("Your wallet in your pocket" in texts(activity.window.decorView))
    }

    @Test
    fun withAStoredSessionTheMainTabsOpen() {
        logIn()
        val activity = launch()
        settle { activity.find<MainFragment>() != null }
        assertNotNull(activity.find<MainFragment>())
        assertNull(activity.find<AuthFragment>())
    }
}

package me.obvalor.settings

import android.app.Application
import android.widget.ImageView
import me.obvalor.R
import me.obvalor.core.account.AccountManager
import me.obvalor.settings.ui.core.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Every settings screen's job, from the settings tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsJobsTest {

    private val host = SettingsHost()
    private val alice = host.server.seedMember("alice", SettingsHost.PASSWORD, email = "alice@example.com")

    @After
    fun tearDown() = host.stop()

    private fun icon(id: Int) = shadowOf((host.view(id) as ImageView).drawable).createdFromResId

    @Test
    fun theHubShowsEachRowsStatusAndLogsOutAfterTheConfirmation() {
        host.login("alice")
        host.start()
        assertEquals("Phone numbers", host.text(R.id.phone_tv))
        host.idleUntil { icon(R.id.email_status_im) == R.drawable.status_success }
        // No phone, no address and no verified identity yet.
        assertEquals(R.drawable.status_warning, icon(R.id.phone_status_im))
        assertEquals(R.drawable.status_warning, icon(R.id.address_status_im))
        assertEquals(R.drawable.status_warning, icon(R.id.verify_status))

        host.click(R.id.logout)
        assertTrue(host.shows("Do you want to log out?"))
        host.click(host.anyView(R.id.yes))
        host.idleUntil { host.elsewhere() == "authFlow" }
        assertEquals("", host.koin.get<AccountManager>().getCurrentToken())
    }
}

/*
 * Checks three local session rules through the SharedPrefsManager and AccountManager that a fresh
 * AppHost provides from Koin: when the PIN becomes due after the saved last visit, how label keys
 * resolve through the saved config, and which account values logout clears. A test writes through
 * one manager and reads back through the other or through the label extensions, so both managers
 * see the same stored values. The host is stopped after every test.
 */
package me.obvalor.core

import me.obvalor.AppHost
import me.obvalor.core.account.AccountManager
import me.obvalor.core.filter.Config
import me.obvalor.core.filter.ConfigNotification
import me.obvalor.core.filter.ConfigRequest
import me.obvalor.core.filter.ConfigTransaction
import me.obvalor.core.filter.ConfigWithdrawal
import me.obvalor.core.filter.ConfirmationImages
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local session rules: when the PIN is asked again, labels by key, what logout keeps. */
@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private val host = AppHost()
    /**
     * Both managers are resolved from host.koin on first use, and tearDown stops the host after
     * the test.
     */
    private val prefs by lazy { host.koin.get<SharedPrefsManager>() }
    private val accounts by lazy { host.koin.get<AccountManager>() }

    @After
    fun tearDown() = host.stop()

    /**
     * Builds a Config in which only pinTimeout and labels vary. Every other list and map is empty,
     * and the positional argument before pinTimeout is fixed at 60.
     */
    private fun config(pinTimeout: Int, labels: Map<String, String> = emptyMap()): Config {
        val none = ConfigTransaction(emptyList(), emptyList())
        return Config(
            "en", emptyMap(), emptyList(), labels, emptyList(), emptyList(),
            ConfigWithdrawal(emptyList(), emptyList()), emptyList(), none,
            ConfigRequest(emptyList(), emptyList()), ConfigNotification(emptyList(), emptyList()),
            ConfirmationImages(), 60, pinTimeout, null, emptyList(), emptyList()
        )
    }

    @Test
    fun pinIsDueOnceTheConfiguredTimeoutHasPassedSinceTheLastVisit() {
        // Each saved visit is an offset from this one now. 30_000 and 61_000 fall on either side
        // of the one-minute default, and 299_000 and 301_000 on either side of 300 seconds.
        val now = System.currentTimeMillis()
        // No config yet: one minute.
        accounts.saveLastVisit(now - 30_000)
        assertFalse(prefs.isShowPinCode())
        accounts.saveLastVisit(now - 61_000)
        assertTrue(prefs.isShowPinCode())

        // The config's pin_timeout is in seconds.
        prefs.saveConfig(config(pinTimeout = 300))
        accounts.saveLastVisit(now - 299_000)
        assertFalse(prefs.isShowPinCode())
        accounts.saveLastVisit(now - 301_000)
        assertTrue(prefs.isShowPinCode())
    }

    @Test
    fun labelsComeFromTheConfigAndAMissingOneShowsItsKey() {
        // With no config saved, a key resolves to itself.
        assertEquals("balance.label", "balance.label".getLabel)

        prefs.saveConfig(
            config(60, mapOf("balance.label" to "Balance", "messages.field-is-required" to "{field} is required"))
        )
        // getLabel looks the key up in the saved config's labels.
        assertEquals("Balance", "balance.label".getLabel)
        // actions.undo is not in the labels, so it falls back to its own key.
        assertEquals("actions.undo", "actions.undo".getLabel)
        // getRequiredField puts its receiver into the {field} of messages.field-is-required, so
        // Email gives "Email is required".
        assertEquals("Email is required", "Email".getRequiredField)
    }

    @Test
    fun logoutForgetsTheSessionButKeepsTheDeviceUid() {
        accounts.addDeviceUid("device-1")
        accounts.addToken("token-1")
        accounts.savePinCode("1234")
        accounts.saveUserName("alice")

        // The token and the user name read back as empty strings, but the PIN reads back as null,
        // so the check on each one differs.
        accounts.logout()

        assertEquals("device-1", accounts.getDeviceUid())
        assertEquals("", accounts.getCurrentToken())
        assertNull(accounts.getPinCode())
        assertEquals("", accounts.getUserName())
    }
}

/*
 * Calls AuthRepository from the host's Koin directly, with no screen, and checks that the stub
 * server's refusals come back as Error results.
 */
package me.obvalor.auth

import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.auth.data.AuthRepository
import me.obvalor.core.domain.Error
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server's refusals that sign-up and reset rest on, through App's repository. */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val host = AppHost()
    private val auth get() = host.koin.get<AuthRepository>()

    @After
    fun tearDown() = host.stop()

    @Test
    fun aTakenContactCantSignUpAndAnUnknownOneCantReset() = runBlocking {
        // The seeded email and phone make both sign-ups taken, and the reset uses a number no
        // member has.
        host.server.seedMember("bob", AppHost.PASSWORD, email = "bob@example.com", phone = "+15550001")
        assertTrue(auth.registerEmail("bob@example.com") is Error)
        assertTrue(auth.registerPhone("+15550001") is Error)
        assertTrue(auth.resetPasswordPhone("+15559999") is Error)
    }
}

package me.obvalor.auth

import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.auth.data.AuthRepository
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.Result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server's refusals that sign-up and reset rest on, and a reset by phone, through App's repository. */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val host = AppHost()
    private val auth get() = host.koin.get<AuthRepository>()

    @After
    fun tearDown() = host.stop()

    private fun <T> Result<T, *>.data(): T = (this as? Success<T> ?: throw AssertionError("failed: $this")).data

    @Test
    fun aPhoneResetReplacesThePasswordAndTakenOrUnknownContactsAreRefused() = runBlocking {
        host.server.seedMember("bob", AppHost.PASSWORD, email = "bob@example.com", phone = "+15550001")
        assertEquals("Wrong login or password", (auth.login("", "", "bob", "nope") as Error).messageResponse.message)
        assertTrue(auth.registerEmail("bob@example.com") is Error)
        assertTrue(auth.resetPasswordPhone("+15559999") is Error)

        val started = auth.resetPasswordPhone("+15550001").data()
        val verified = auth.verify("+15550001", host.server.lastCode("+15550001"), started.verifyToken!!).data()
        assertTrue(auth.setPassword(verified.member_uid, verified.password_token, "another-pass") is Success)
        assertTrue(auth.login("", "+15550001", "", AppHost.PASSWORD) is Error)
        assertTrue(auth.login("", "+15550001", "", "another-pass") is Success)
    }
}

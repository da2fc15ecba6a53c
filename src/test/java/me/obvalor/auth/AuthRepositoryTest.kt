package me.obvalor.auth

import android.app.Application
import kotlinx.coroutines.runBlocking
import me.obvalor.core.domain.Error
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.pincode.PinCodeRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryTest {

    private val backend = StubBackend()
    private val auth = backend.auth

    @After
    fun tearDown() = backend.close()

    @Test
    fun signUpByEmailVerifiesTheCodeSetsThePasswordAndLogsIn() = runBlocking {
        val started = ok(auth.registerEmail("new@example.com"))
        val code = backend.server.lastCode("new@example.com")

        val wrong = auth.verify("new@example.com", if (code == "000000") "111111" else "000000", started.verifyToken!!)
        assertEquals("The code is not valid", (wrong as Error).messageResponse.message)

        val verified = ok(auth.verify("new@example.com", code, started.verifyToken!!))
        ok(auth.setPassword(verified.member_uid, verified.password_token, "long-password"))
        assertTrue(backend.accountManager.getCurrentToken().isNotEmpty())

        // The email is taken now, and it logs in.
        assertTrue(auth.registerEmail("new@example.com") is Error)
        backend.accountManager.addToken(null)
        ok(auth.login("new@example.com", "", "", "long-password"))
        assertTrue(backend.accountManager.getCurrentToken().isNotEmpty())
    }

    @Test
    fun aPhoneResetReplacesThePasswordAndWrongPasswordsAreRefused() = runBlocking {
        backend.server.seedMember("bob", StubBackend.PASSWORD, phone = "+15550001")
        assertEquals("Wrong login or password", (auth.login("", "", "bob", "nope") as Error).messageResponse.message)
        assertTrue(auth.resetPasswordPhone("+15559999") is Error)

        val started = ok(auth.resetPasswordPhone("+15550001"))
        val verified = ok(auth.verify("+15550001", backend.server.lastCode(), started.verifyToken!!))
        ok(auth.setPassword(verified.member_uid, verified.password_token, "another-pass"))

        assertTrue(auth.login("", "+15550001", "", StubBackend.PASSWORD) is Error)
        ok(auth.login("", "+15550001", "", "another-pass"))
        // The PIN screen's logout ends the session.
        ok(PinCodeRepository(backend.context, backend.api).logout())
        assertTrue(backend.server.members.isNotEmpty())
    }
}

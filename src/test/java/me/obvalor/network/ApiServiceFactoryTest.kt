package me.obvalor.network

import android.app.Application
import kotlinx.coroutines.runBlocking
import me.obvalor.AppRepository
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.exception.NetworkError
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiServiceFactoryTest {

    private val backend = StubBackend()
    private val app = AppRepository(backend.api)
    private val repo = ObvaLorRepository(backend.api, backend.prefs)

    @After
    fun tearDown() = backend.close()

    @Test
    fun theConfigLoadsAndTheSessionTravelsInHeaders() = runBlocking {
        val config = ok(app.initialize())
        assertEquals("Something went wrong", config.labelList["messages.error"])
        assertEquals(300, config.pinTime)

        ok(backend.auth.createDeviceUid())
        assertTrue(backend.accountManager.getDeviceUid().isNotEmpty())

        // Without a session the server refuses, and its message arrives as an error.
        assertEquals("Please log in", (repo.getAccountInfo() as Error).messageResponse.message)

        backend.server.seedMember("alice", StubBackend.PASSWORD, balance = 12.5)
        backend.login("alice")
        assertEquals("12.50", ok(repo.getAccountInfo()).balance)
        assertEquals("12.50", backend.prefs.account?.balance)

        ok(repo.logout())
        assertTrue(repo.getAccountInfo() is Error)
    }

    @Test
    fun theServersStatusesBecomeTheTypedFailures() = runBlocking {
        val server = backend.server
        server.forcedAnswer = StubServer.ForcedAnswer(426, "Please update", "https://service.example/app")
        val update = repo.getAccountInfo() as UpdateAppError
        assertEquals("https://service.example/app", update.messageResponse.url)

        server.forcedAnswer = StubServer.ForcedAnswer(451, "Not in your country")
        assertEquals("Not in your country", (repo.getAccountInfo() as LegalReasonsError).error)

        server.forcedAnswer = StubServer.ForcedAnswer(503, "Back soon")
        assertEquals("Back soon", (repo.getAccountInfo() as ServerDownError).error)
        // The config call keeps the typed exception through NetworkErrorMapper.
        assertTrue((app.initialize() as Failure).error is ServiceDownException)

        server.forcedAnswer = null
        server.stop()
        assertTrue((app.initialize() as Failure).error is NetworkError)
    }
}

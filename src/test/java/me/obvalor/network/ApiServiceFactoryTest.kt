/*
 * Drives AppRepository and ObvaLorRepository, resolved from the host's Koin, against host.server,
 * a StubServer, to check how server answers become domain results. The first test loads the config
 * and shows that a call without a session gives an Error carrying the server's message. After
 * login, the balance comes back both from the call and in SharedPrefsManager's stored account, and
 * logout makes the call fail again. The second test forces HTTP statuses on the server and checks
 * each typed result, then stops the server and expects a NetworkError.
 */
package me.obvalor.network

import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.AppRepository
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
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

/** App's network wiring against the backend stand-in: the config, the session header, the statuses. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceFactoryTest {
    /**
     * startFirebase runs as the host is built, before any test body calls a repository.
     */
    private val host = AppHost().also { it.startFirebase() }
    /**
     * These are custom getters, so every use resolves again from host.koin instead of keeping one
     * instance.
     */
    private val app get() = host.koin.get<AppRepository>()
    private val repo get() = host.koin.get<ObvaLorRepository>()

    @After
    fun tearDown() = host.stop()

    @Test
    fun theConfigLoadsAndTheSessionTravelsInHeaders() = runBlocking {
        val config = (app.initialize() as Success).data
        assertEquals("Something went wrong", config.labelList["messages.error"])
        assertEquals(300, config.pinTime)

        // Without a session the server refuses, and its message arrives as an error.
        assertEquals("Please log in", (repo.getAccountInfo() as Error).messageResponse.message)

        // The balance is seeded as 12.5 and comes back formatted with two decimals, "12.50", both
        // from the call and from the stored account.
        host.server.seedMember("alice", AppHost.PASSWORD, balance = 12.5)
        host.login("alice")
        assertEquals("12.50", (repo.getAccountInfo() as Success).data.balance)
        assertEquals("12.50", host.koin.get<SharedPrefsManager>().account?.balance)

        assertTrue(repo.logout() is Success)
        assertTrue(repo.getAccountInfo() is Error)
    }

    @Test
    fun theServersStatusesBecomeTheTypedFailures() = runBlocking {
        val server = host.server
        // A forced answer replaces every reply until it is changed. Status 426 becomes
        // UpdateAppError carrying the url, 451 becomes LegalReasonsError and 503 becomes
        // ServerDownError.
        server.forcedAnswer = StubServer.ForcedAnswer(426, "Please update", "https://service.example/app")
        val update = repo.getAccountInfo() as UpdateAppError
        assertEquals("https://service.example/app", update.messageResponse.url)

        server.forcedAnswer = StubServer.ForcedAnswer(451, "Not in your country")
        assertEquals("Not in your country", (repo.getAccountInfo() as LegalReasonsError).error)

        server.forcedAnswer = StubServer.ForcedAnswer(503, "Back soon")
        assertEquals("Back soon", (repo.getAccountInfo() as ServerDownError).error)
        // The config call keeps the typed exception through NetworkErrorMapper.
        assertTrue((app.initialize() as Failure).error is ServiceDownException)

        // With the forced answer cleared and the server stopped, nothing answers, so the config
        // call fails with NetworkError instead of a status-typed exception.
        server.forcedAnswer = null
        server.stop()
        assertTrue((app.initialize() as Failure).error is NetworkError)
    }
}

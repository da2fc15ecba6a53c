package me.obvalor.network

import android.content.Context
import org.robolectric.RuntimeEnvironment
import me.obvalor.auth.data.AuthRepository
import me.obvalor.mainModule
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.Success
import me.obvalor.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * The backend stand-in on a free loopback port and Koin with the app's main and network modules,
 * the server URL setting pointed at it; [close] stops both.
 */
class StubBackend : AutoCloseable {
    val server = StubServer().start()
    val context: Context = RuntimeEnvironment.getApplication()
    val koin = startKoin {
        System.setProperty("obvalor.server.url", server.url)
        androidContext(context)
        modules(mainModule, networkModule)
    }.koin
    val api: ApiService = koin.get()
    val accountManager: AccountManager = koin.get()
    val prefs: SharedPrefsManager = koin.get()
    val auth = AuthRepository(context, accountManager, api)

    /** Logs [username] in, so the following calls run in its session. */
    fun login(username: String, password: String = PASSWORD) = runBlocking {
        ok(auth.login("", "", username, password))
    }

    override fun close() {
        stopKoin()
        server.stop()
    }

    companion object {
        const val PASSWORD = "secret-pass"
    }
}

/** The data of a Success, or a failed assertion naming the result. */
fun <T> ok(result: Result<T, *>): T {
    assertTrue("expected success, got ${(result as? Failure)?.error}", result is Success)
    return (result as Success).data
}

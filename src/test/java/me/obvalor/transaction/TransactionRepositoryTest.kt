package me.obvalor.transaction

import android.app.Application
import kotlinx.coroutines.runBlocking
import me.obvalor.model.CheckNewResponse
import me.obvalor.model.CheckNewTransactionsRequest
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.transaction.repository.TransactionRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransactionRepositoryTest {

    private val backend = StubBackend()
    private val repo = TransactionRepository(backend.context, backend.api, backend.prefs)
    private val payments = ObvaLorRepository(backend.api, backend.prefs)

    @After
    fun tearDown() = backend.close()

    private fun send(amount: String) = runBlocking {
        val checked = ok(payments.verifyUser(mapOf("username" to "erin", "amount" to amount)))
        ok(payments.sendPayment(mapOf("username" to "erin", "amount" to amount, "notes" to "", "uid" to checked.uid)))
    }

    private fun page(index: Int, filters: Map<String, String> = emptyMap()) =
        runBlocking { ok(repo.transaction(filters + mapOf("pageIndex" to "$index", "perPage" to "5"))) }

    @Test
    fun transactionsPageFilterAndTellWhatIsNew() = runBlocking {
        backend.server.seedMember("dave", StubBackend.PASSWORD, balance = 100.0)
        backend.server.seedMember("erin", StubBackend.PASSWORD)
        backend.login("dave")
        repeat(12) { send("${it + 1}") }

        val first = page(1)
        assertEquals(12, first.total)
        assertEquals(listOf("12.00", "11.00", "10.00", "9.00", "8.00"), first.data.map { it.amount })
        assertTrue(first.data.all { it.dest == "out" })
        assertFalse(first.paginationStopped())
        val last = page(3)
        assertEquals(2, last.data.size)
        assertTrue(last.paginationStopped())
        assertEquals(0, page(1, mapOf("type" to "withdrawal")).total)
        assertEquals("Showing: completed", page(1, mapOf("status" to "completed")).filterLabel)

        val newest = first.data.first().txnId.toInt()
        assertEquals(0, ok(repo.checkNewTransactions(CheckNewTransactionsRequest("", "", newest))).count)
        send("20")
        val news = ok(repo.checkNewTransactions(CheckNewTransactionsRequest("all", "", newest)))
        assertEquals(1, news.count)
        assertEquals(CheckNewResponse.ActionType.ADD, news.actionType)
        assertEquals(listOf("20.00"), ok(repo.transaction(mapOf("id" to "$newest", "pageIndex" to "1", "perPage" to "1"))).data.map { it.amount })
        assertEquals("2.00", ok(repo.fetchAccountInfo()).balance)
    }
}

package me.obvalor.withdrawal

import android.app.Application
import kotlinx.coroutines.runBlocking
import me.obvalor.core.domain.MessageType
import me.obvalor.model.Withdrawals
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.stubserver.StubServer
import me.obvalor.transaction.waitUntil
import me.obvalor.withdrawal.repository.WithdrawalRepository
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryViewModel
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryViewModel.ViewState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The withdrawal history's rules: paging and filters, cancelling, deleting with undo, a failed page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class WithdrawalHistoryViewModelTest {

    private val backend = StubBackend().apply { koin.loadModules(listOf(getWithdrawalModule())) }
    private val alice = backend.server.seedMember("alice", StubBackend.PASSWORD, email = "alice@example.com", balance = 500.0)
    private val repository: WithdrawalRepository = backend.koin.get()

    init {
        backend.login("alice")
    }

    @After
    fun tearDown() = backend.close()

    private fun withdraw(amount: Int) = runBlocking {
        val body = mutableMapOf("type" to "paypal", "amount" to "$amount", "email" to "alice@wallet.example")
        body["uid"] = ok(repository.verifyWithdrawal(body)).uid
        ok(repository.submitWithdrawal(body))
    }

    private fun history(): WithdrawalHistoryViewModel = backend.koin.get<WithdrawalHistoryViewModel>().also {
        it.items.observeForever { }
        it.filterLabelData.observeForever { }
        waitUntil("the first page") { it.uiState.value == ViewState.DATA || it.uiState.value == ViewState.EMPTY }
    }

    private fun WithdrawalHistoryViewModel.rows() = items.value.orEmpty().map { it as Withdrawals }

    private fun serverRows() = runBlocking { ok(repository.withdrawalHistory(mapOf("pageIndex" to "1", "perPage" to "50"))).data }

    @Test
    fun pagesAndAFilterShowTheServersRows() {
        repeat(11) { withdraw(5) }
        val viewModel = history()
        assertEquals(10, viewModel.rows().size)
        viewModel.loadMore()
        waitUntil("the second page") { viewModel.rows().size == 11 }
        assertTrue(viewModel.isPagingStopped)

        runBlocking { ok(repository.cancelPending(mapOf("txn_id" to viewModel.rows().first().id))) }
        viewModel.replaceQuery(mutableMapOf("status" to "cancelled", "type" to "paypal"))
        waitUntil("the filtered page") { viewModel.rows().size == 1 }
        assertEquals("cancelled", viewModel.rows().single().status)
        assertEquals("Showing: cancelled, paypal", viewModel.filterLabelData.value)
    }

    @Test
    fun cancellingAPendingWithdrawalGivesTheMoneyBackOnce() {
        withdraw(40)
        assertEquals(460.0, alice.balance, 0.0)
        val viewModel = history()
        val id = viewModel.rows().single().id

        viewModel.cancelPending(id)
        waitUntil("the cancel") { viewModel.uiState.value == ViewState.PENDING_CANCELED }
        assertEquals(500.0, alice.balance, 0.0)
        assertEquals("cancelled", serverRows().single().status)

        viewModel.cancelPending(id)
        waitUntil("the refusal") { viewModel.uiState.value == ViewState.WITHDRAWAL_ERROR }
        assertEquals(MessageType.WARNING, viewModel.message.value?.type)
        assertEquals(500.0, alice.balance, 0.0)
    }

    @Test
    fun aSwipedRowIsDeletedOnlyWhenTheUndoTimeEnds() {
        repeat(2) { withdraw(5) }
        val viewModel = history()
        val (newer, older) = viewModel.rows()

        viewModel.addToDelete(listOf(newer))
        assertEquals(listOf(older.id), viewModel.rows().map { it.id })
        viewModel.deleteUndo()
        assertEquals(listOf(newer.id, older.id), viewModel.rows().map { it.id })
        assertEquals(2, serverRows().size)

        viewModel.addToDelete(listOf(older))
        viewModel.deleteFinally()
        waitUntil("the delete") { serverRows().size == 1 }
        assertEquals(newer.id, serverRows().single().id)
    }

    @Test
    fun aFailedPageShowsTheErrorStateAndTheRetryLoadsIt() {
        withdraw(5)
        backend.server.forcedAnswer = StubServer.ForcedAnswer(503, "Back soon")
        val viewModel = backend.koin.get<WithdrawalHistoryViewModel>()
        viewModel.items.observeForever { }
        waitUntil("the failure") { viewModel.uiState.value == ViewState.WITHDRAWAL_ERROR }
        assertEquals(MessageType.SERVER_DOWN, viewModel.message.value?.type)

        backend.server.forcedAnswer = null
        viewModel.refresh()
        waitUntil("the retry") { viewModel.uiState.value == ViewState.DATA }
        assertEquals(1, viewModel.rows().size)
    }
}

package me.obvalor.transaction

import android.app.Application
import kotlinx.coroutines.runBlocking
import me.obvalor.core.GPBaseModel
import me.obvalor.core.HasNewModel
import me.obvalor.core.State
import me.obvalor.model.TransactionData
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.transaction.ui.core.TransactionViewModel
import me.obvalor.withdrawal.getWithdrawalModule
import me.obvalor.withdrawal.repository.WithdrawalRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The transaction list's rules: paging, the balance header, filters and "has new" on top. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TransactionViewModelTest {

    private val backend = StubBackend().apply {
        koin.loadModules(listOf(getTransactionModule(), getWithdrawalModule()))
        server.seedMember("alice", StubBackend.PASSWORD, email = "alice@example.com", balance = 500.0)
        login("alice")
    }
    private val withdrawals: WithdrawalRepository = backend.koin.get()

    @After
    fun tearDown() = backend.close()

    /** One withdrawal, which the stand-in books as a pending "out" transaction. */
    private fun withdraw(amount: Int) = runBlocking {
        val body = mutableMapOf("type" to "paypal", "amount" to "$amount", "email" to "alice@wallet.example")
        body["uid"] = ok(withdrawals.verifyWithdrawal(body)).uid
        ok(withdrawals.submitWithdrawal(body))
    }

    private fun loadedList(): Pair<TransactionViewModel, () -> List<GPBaseModel>> {
        val viewModel: TransactionViewModel = backend.koin.get()
        var items: List<GPBaseModel> = emptyList()
        viewModel.itemsLive.observeForever { items = it.orEmpty() }
        viewModel.label.observeForever { }
        viewModel.mainBalanceLive.observeForever { }
        waitUntil("the first page") { viewModel.state.value == State.DATA && backend.prefs.mainBalance.isNotEmpty() }
        return viewModel to { items }
    }

    private fun ids(items: List<GPBaseModel>) = items.filterIsInstance<TransactionData>().map { it.txnId.toInt() }

    @Test
    fun pagesOfTenUntilTheLastAndTheBalanceIsSaved() {
        repeat(11) { withdraw(5) }
        val (viewModel, items) = loadedList()
        assertEquals(10, ids(items()).size)
        assertEquals(ids(items()).sortedDescending(), ids(items()))
        assertFalse(viewModel.isPagingStopped)
        assertEquals("445.00", viewModel.mainBalanceLive.value)

        viewModel.loadMore()
        waitUntil("the second page") { ids(items()).size == 11 }
        assertTrue(viewModel.isPagingStopped)
        assertEquals(11, ids(items()).toSet().size)
    }

    @Test
    fun aFilterKeepsToItsRowsAndShowsTheServersLabel() {
        repeat(3) { withdraw(5) }
        val (viewModel, items) = loadedList()
        runBlocking {
            val oldest = ok(withdrawals.withdrawalHistory(mapOf("pageIndex" to "1", "perPage" to "10"))).data.last()
            ok(withdrawals.cancelPending(mapOf("txn_id" to oldest.id)))
        }
        viewModel.filterLabel.observeForever { }

        viewModel.replaceFilterParams(mapOf("status" to "cancelled", "type" to "withdrawal"))
        waitUntil("the filtered list") { ids(items()).size == 1 }
        assertEquals("cancelled", (items().single() as TransactionData).status)
        assertEquals("Showing: cancelled, withdrawal", viewModel.filterLabel.value)

        viewModel.replaceFilterParams(mapOf("status" to "completed", "type" to "all"))
        waitUntil("the empty list") { viewModel.state.value == State.EMPTY }
        assertTrue(ids(items()).isEmpty())
    }

    @Test
    fun newTransactionsShowABannerAndComeOnTopWhenTapped() {
        repeat(2) { withdraw(5) }
        val (viewModel, items) = loadedList()
        val before = ids(items())

        viewModel.checkNew()
        val answered = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > answered }
        assertNull(viewModel.label.value)

        withdraw(7)
        viewModel.checkNew()
        waitUntil("the banner") { viewModel.label.value != null }
        assertEquals("1 new", viewModel.label.value)
        assertTrue(items().first() is HasNewModel)

        viewModel.handleNewAction()
        waitUntil("the new row") { ids(items()).size == 3 }
        assertEquals(before, ids(items()).drop(1))
        assertTrue(ids(items()).first() > before.first())
        assertNull(viewModel.label.value)
        assertFalse(items().any { it is HasNewModel })
    }
}

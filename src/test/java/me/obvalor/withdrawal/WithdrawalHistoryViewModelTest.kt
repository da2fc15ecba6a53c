package me.obvalor.withdrawal

import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.core.domain.MessageType
import me.obvalor.core.domain.Success
import me.obvalor.model.Withdrawals
import me.obvalor.stubserver.StubServer
import me.obvalor.withdrawal.repository.WithdrawalRepository
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryViewModel
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryViewModel.ViewState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The withdrawal history's error paths: a refused cancel, a failed page and its retry. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalHistoryViewModelTest {
    private val host = AppHost()

    @Before
    fun signIn() {
        host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 500.0)
        host.login("alice")
        runBlocking {
            val repository = host.koin.get<WithdrawalRepository>()
            val body = mutableMapOf("type" to "paypal", "amount" to "40", "email" to "alice@wallet.example")
            body["uid"] = (repository.verifyWithdrawal(body) as Success).data.uid
            repository.submitWithdrawal(body) as Success
        }
    }

    @After
    fun tearDown() = host.stop()

    private fun history(): WithdrawalHistoryViewModel = host.koin.get<WithdrawalHistoryViewModel>().also { it.items.observeForever { } }

    private fun WithdrawalHistoryViewModel.rows() = items.value.orEmpty().map { it as Withdrawals }

    @Test
    fun aSecondCancelIsRefusedWithAWarning() {
        val viewModel = history()
        host.idleUntil { viewModel.uiState.value == ViewState.DATA }
        val id = viewModel.rows().single().id
        viewModel.cancelPending(id)
        host.idleUntil { viewModel.uiState.value == ViewState.PENDING_CANCELED }

        viewModel.cancelPending(id)
        host.idleUntil { viewModel.uiState.value == ViewState.WITHDRAWAL_ERROR }
        assertEquals(MessageType.WARNING, viewModel.message.value?.type)
    }

    @Test
    fun aFailedPageShowsTheErrorStateAndTheRetryLoadsIt() {
        host.server.forcedAnswer = StubServer.ForcedAnswer(503, "Back soon")
        val viewModel = history()
        host.idleUntil { viewModel.uiState.value == ViewState.WITHDRAWAL_ERROR }
        assertEquals(MessageType.SERVER_DOWN, viewModel.message.value?.type)

        host.server.forcedAnswer = null
        viewModel.refresh()
        host.idleUntil { viewModel.uiState.value == ViewState.DATA }
        assertEquals(1, viewModel.rows().size)
    }
}

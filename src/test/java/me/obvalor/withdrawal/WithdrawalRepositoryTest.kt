package me.obvalor.withdrawal

import android.app.Application
import kotlinx.coroutines.runBlocking
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Warning
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.withdrawal.repository.WithdrawalRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WithdrawalRepositoryTest {

    private val backend = StubBackend()
    private val repo = WithdrawalRepository(backend.context, backend.api, backend.prefs)
    private val frank = backend.server.seedMember("frank", StubBackend.PASSWORD, balance = 100.0)

    init {
        backend.login("frank")
    }

    @After
    fun tearDown() = backend.close()

    private fun history(status: String = "") = runBlocking {
        ok(repo.withdrawalHistory(mapOf("pageIndex" to "1", "perPage" to "10", "status" to status, "type" to ""))).data
    }

    @Test
    fun aVerifiedWithdrawalIsSubmittedListedAndCancelledOnce() = runBlocking {
        val options = ok(repo.initialize()).withdrawalOptions
        assertEquals(listOf("bank", "paypal", "btc"), options.map { it.option })

        val fields = mapOf("type" to "paypal", "amount" to "30", "email" to "frank@example.com")
        assertTrue(repo.verifyWithdrawal(fields - "email") is Error)
        assertTrue(repo.verifyWithdrawal(fields + ("amount" to "2")) is Error) // below the option's minimum
        assertTrue(repo.verifyWithdrawal(fields + ("amount" to "150")) is Error) // more than the balance
        assertTrue(repo.verifyWithdrawal(mapOf("type" to "bank", "amount" to "30", "account_name" to "F", "iban" to "DE0012345678")) is Error) // no address
        val verified = ok(repo.verifyWithdrawal(fields))
        ok(repo.submitWithdrawal(fields + ("uid" to verified.uid)))
        assertTrue(repo.submitWithdrawal(fields + ("uid" to verified.uid)) is Error) // verified once
        assertEquals("70.00", ok(repo.getAccountInfo()).balance)

        val pending = history().single()
        assertEquals("pending", pending.status)
        assertEquals(30.0, pending.amount, 0.0)
        ok(repo.cancelPending(mapOf("txn_id" to pending.id)))
        assertTrue(repo.cancelPending(mapOf("txn_id" to pending.id)) is Warning)
        assertEquals(100.0, frank.balance, 0.0)
        assertEquals(1, history("cancelled").size)

        ok(repo.withdrawalDelete(listOf(pending.id)))
        assertTrue(history().isEmpty())
    }
}

/*
 * Drives the repository straight against host.server, with no screens, and checks that each
 * refused call comes back as an Error or a Warning instead of a Success. Every test signs a member
 * in through host, and the repository's calls then act as that member. The server keeps balances
 * and requests from one call to the next, so the steps inside a test depend on their order. The ok
 * helper unwraps a Success and fails the test with the actual result in its message otherwise.
 */
package me.obvalor.card

import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.Warning
import me.obvalor.model.SubmitCard
import me.obvalor.model.WebsiteRequest
import me.obvalor.repository.ObvaLorRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The refusals that the card screens rest on, as the app's repository hands them over from the server. */
@RunWith(RobolectricTestRunner::class)
class ObvaLorRepositoryTest {

    private val host = AppHost()
    /**
     * Resolved from host.koin only on first use, so the lookup happens after the init block has
     * run.
     */
    private val repo by lazy { host.koin.get<ObvaLorRepository>() }
    /**
     * Kept as a handle so a test can change the server-side balance mid-test; it starts at 20,
     * below the 30 requested in the first test.
     */
    private val bob = host.server.seedMember("bob", AppHost.PASSWORD, phone = "+15550002", balance = 20.0)

    init {
        // The app's error log reaches Firebase, which AppHost otherwise starts at launch.
        host.startFirebase()
        // Seeded inside init after Firebase starts; nothing reads this member through a field
        // later.
        host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 100.0)
    }

    @After
    fun tearDown() = host.stop()

    /**
     * Fails with the whole result in the message when it is not a Success, so a refusal shows its
     * own text; otherwise returns the carried data.
     */
    private fun <T> ok(result: Result<T, *>): T {
        assertTrue("expected success, got $result", result is Success)
        return (result as Success).data
    }

    @Test
    fun aRequestIsPaidOnceAndNotBeyondTheBalance() = runBlocking {
        host.login("alice")
        ok(repo.requestPayment(mapOf("username" to "bob", "amount" to "30", "notes" to "dinner")))
        host.login("bob")
        // Bob's first history page should hold only alice's request; single() fails if there are
        // none or several.
        val uid = ok(repo.paymentRequestHistory(mapOf("pageIndex" to "1", "perPage" to "10"))).data.single().uid
        // Thirty is more than bob's 20, so the check refuses before any payment is tried.
        assertTrue(repo.payVerify(uid, 30.0) is Error) // bob has 20
        bob.balance = 50.0
        // With the balance raised to 50, payVerify succeeds, and its huid has to be passed to
        // payWithBalance, so the check always comes before the payment.
        ok(repo.payWithBalance(uid, 30.0, ok(repo.payVerify(uid, 30.0)).huid))
        // Once the request is paid, even a 1.0 check on the same uid is refused as a Warning, and
        // so is paying it by card.
        assertTrue(repo.payVerify(uid, 1.0) is Warning)
        assertTrue(repo.submitRequestedCard(mapOf("uid" to uid, "type" to "shopcard", "number" to "1".repeat(16), "pin" to "1234")) is Warning)
    }

    @Test
    fun aSendIsVerifiedAgainstTheBalanceAndItsUidServesOnce() = runBlocking {
        host.login("bob")
        assertTrue(repo.verifyUser(mapOf("email" to "alice@example.com", "amount" to "25")) is Error)
        assertTrue(repo.verifyUser(mapOf("phone" to "+19999999", "amount" to "5")) is Error)
        val checked = ok(repo.verifyUser(mapOf("email" to "alice@example.com", "amount" to "15", "note" to "lunch")))
        ok(repo.sendPayment(mapOf("email" to checked.email, "amount" to checked.amount, "notes" to checked.notes, "uid" to checked.uid)))
        assertTrue(repo.sendPayment(mapOf("uid" to checked.uid)) is Error)
        assertEquals("5.00", ok(repo.getAccountInfo()).balance)
    }

    @Test
    fun unknownOrdersTakenNamesAndLinksAndUsedCardsAreRefused() = runBlocking {
        host.login("bob")
        assertTrue(repo.websiteOrder(WebsiteRequest("NOPE")) is Error)
        ok(repo.addPaymentLink("bob-shop"))
        assertTrue(repo.addPaymentLink("bob-shop") is Error)
        assertTrue(repo.saveUserName(mapOf("username" to "alice")) is Error)
        assertTrue(repo.submitGiftCard(SubmitCard("shopcard", "123", "1234")) is Error)
        ok(repo.submitGiftCard(SubmitCard("shopcard", "1234567812345678", "1234")))
        assertTrue(repo.submitGiftCard(SubmitCard("shopcard", "1234567812345678", "1234")) is Warning)
    }
}

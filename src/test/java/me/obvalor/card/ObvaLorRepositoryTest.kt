package me.obvalor.card

import android.app.Application
import java.io.File
import kotlinx.coroutines.runBlocking
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardRepository
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Warning
import me.obvalor.model.AcceptPaymentSubmitCard
import me.obvalor.model.AcceptPaymentSubmitCoin
import me.obvalor.model.RequestRequest
import me.obvalor.model.SubmitCard
import me.obvalor.model.WebsiteRequest
import me.obvalor.network.ImageRepository
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.repository.ObvaLorRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ObvaLorRepositoryTest {

    private val backend = StubBackend()
    private val repo = ObvaLorRepository(backend.api, backend.prefs)
    private val alice = backend.server.seedMember("alice", StubBackend.PASSWORD, email = "alice@example.com", balance = 100.0)
    private val bob = backend.server.seedMember("bob", StubBackend.PASSWORD, phone = "+15550002", balance = 20.0)

    @After
    fun tearDown() = backend.close()

    private fun history() = runBlocking { ok(repo.paymentRequestHistory(mapOf("pageIndex" to "1", "perPage" to "10"))).data }

    @Test
    fun aRequestIsPaidFromBalanceOnceAndTheMoneyMoves() = runBlocking {
        backend.login("alice")
        assertTrue(ok(repo.verify(RequestRequest("30", "dinner", username = "bob"))).message.contains("bob"))
        ok(repo.requestPayment(mapOf("username" to "bob", "amount" to "30", "notes" to "dinner")))
        assertEquals("sent", history().single().type)

        backend.login("bob")
        val request = history().single()
        assertEquals("received", request.type)
        assertTrue(request.payVisible)
        assertEquals(30.0, ok(repo.getRequesterInfo(request.uid)).remainingAmount, 0.0)
        assertEquals(listOf("balance", "card", "coin"), ok(repo.getPayOptions(request.uid)).map { it.option })

        assertTrue(repo.payVerify(request.uid, 30.0) is Error) // bob has 20
        bob.balance = 50.0
        val hold = ok(repo.payVerify(request.uid, 30.0))
        ok(repo.payWithBalance(request.uid, 30.0, hold.huid))
        assertEquals("20.00", ok(repo.getAccountInfo()).balance)
        assertEquals("paid", history().single().status)
        assertTrue(repo.payVerify(request.uid, 1.0) is Warning)
        assertTrue(repo.submitRequestedCard(mapOf("uid" to request.uid, "type" to "shopcard", "number" to "1".repeat(16), "pin" to "1234")) is Warning)

        backend.login("alice")
        assertEquals("130.00", ok(repo.getAccountInfo()).balance)
        ok(repo.requestDelete(listOf(history().single().id)))
        assertTrue(history().isEmpty())
    }

    @Test
    fun sendingByEmailOrPhoneMovesTheBalance() = runBlocking {
        backend.login("bob")
        assertTrue(repo.verifyUser(mapOf("email" to "alice@example.com", "amount" to "25", "note" to "x")) is Error)
        val checked = ok(repo.verifyUser(mapOf("email" to "alice@example.com", "amount" to "15", "note" to "lunch")))
        assertEquals("lunch", checked.notes)
        ok(repo.sendPayment(mapOf("email" to checked.email, "amount" to checked.amount, "notes" to checked.notes, "uid" to checked.uid)))
        assertTrue(repo.sendPayment(mapOf("uid" to checked.uid)) is Error) // used once
        assertEquals("5.00", ok(repo.getAccountInfo()).balance)

        backend.login("alice")
        assertTrue(repo.verifyUser(mapOf("phone" to "+19999999", "amount" to "5")) is Error)
        val toBob = ok(repo.verifyUser(mapOf("phone" to "+15550002", "amount" to "40")))
        ok(repo.sendPayment(mapOf("phone" to "+15550002", "amount" to "40", "notes" to "", "uid" to toBob.uid)))
        assertEquals("75.00", ok(repo.getAccountInfo()).balance)
        assertEquals(45.0, bob.balance, 0.0)
    }

    @Test
    fun websitesLinksAndTheUsername() = runBlocking {
        backend.server.seedWebsite(alice, "SHOP1", orderCode = "ORDER7", orderAmount = 12.0)
        backend.login("bob")
        val order = ok(repo.websiteOrder(WebsiteRequest("ORDER7"))).uid
        assertEquals(true, ok(repo.getRequesterInfo(order)).isWebsite)
        assertTrue(repo.websiteOrder(WebsiteRequest("NOPE")) is Error)
        val made = ok(repo.websiteCode(WebsiteRequest("SHOP1", "8.5", "socks"))).uid
        assertEquals(8.5, ok(repo.getRequesterInfo(made)).requestedAmount, 0.0)

        ok(repo.addPaymentLink("bob-shop"))
        assertEquals(listOf("bob-shop"), ok(repo.getPaymentLinksList()).map { it.code })
        assertTrue(repo.addPaymentLink("bob-shop") is Error)
        backend.login("alice")
        // A payment link's code stands for its member when sending.
        assertTrue(ok(repo.verifyUser(mapOf("username" to "bob-shop", "amount" to "5"))).message!!.contains("bob"))
        backend.login("bob")

        assertTrue(repo.saveUserName(mapOf("username" to "alice")) is Error)
        ok(repo.saveUserName(mapOf("username" to "robert")))
        assertEquals("robert", ok(repo.getAccountInfo()).username)
    }

    @Test
    fun depositsStayPendingUntilSettledAndCardsAreTakenOnce() = runBlocking {
        backend.login("bob")
        val options = ok(repo.getDepositOptions())
        assertEquals(listOf("shopcard", "gamecard"), options.first { it.option == "card" }.options!!.map { it.type })
        val card = ok(repo.getDepositCardSelected("shopcard"))
        assertEquals(16, card.maxNumberLength)
        assertTrue(repo.submitGiftCard(SubmitCard("shopcard", "123", "1234")) is Error)
        ok(repo.submitGiftCard(SubmitCard("shopcard", "1234567812345678", "1234")))
        assertTrue(repo.submitGiftCard(SubmitCard("shopcard", "1234567812345678", "1234")) is Warning)
        assertEquals("50.00", ok(repo.getAccountInfo()).balance_pending)
        assertEquals(1, ok(repo.getDepositOptions()).first { it.option == "card" }.pendingDeposits!!.size)

        backend.server.settleDeposits()
        val account = ok(repo.getAccountInfo())
        assertEquals("70.00", account.balance)
        assertEquals("0.00", account.balance_pending)
        assertTrue(ok(repo.getDepositCoin("btc")).address.startsWith("btc1"))
    }

    @Test
    fun paymentsAcceptedInPersonAndPaidWithCardsOrCoins() = runBlocking {
        backend.login("alice")
        assertEquals(listOf("card", "coin"), ok(repo.getAcceptPaymentOptions()).map { it.option })
        val card = ok(repo.getAcceptPaymentInpersonSelectedCard("gamecard"))
        val photo = File.createTempFile("card", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val imageId = ok(ImageRepository(backend.api).uploadImage(photo)).image_id
        val submitted = AcceptPaymentSubmitCard("gamecard", "1".repeat(19), "123456", "c@example.com", card.orderId!!, imageId, imageId, imageId, "0".repeat(12))
        assertTrue(ok(repo.submitGiftCard(submitted)).contains("pending"))
        assertEquals("25.00", ok(repo.getAccountInfo()).balance_pending)

        val coinOrder = ok(repo.getCryptoSelected("eth"))
        assertTrue(ok(repo.submitCrypto(AcceptPaymentSubmitCoin("c@example.com", coinOrder.orderId)))!!.contains("c@example.com"))

        ok(repo.requestPayment(mapOf("username" to "bob", "amount" to "60", "notes" to "")))
        backend.login("bob")
        val uid = history().single().uid
        assertEquals(60.0, ok(repo.getPayCoin("btc", uid)).requestedDiscounted!!, 0.0)
        assertEquals(19, ok(repo.getPayCardSelected("gamecard", uid)).maxNumberLength)
        ok(repo.submitRequestedCard(mapOf("uid" to uid, "type" to "shopcard", "number" to "9".repeat(16), "pin" to "4321")))
        assertEquals("paid", history().single().status)
        assertEquals(160.0, alice.balance, 0.0)
    }

    @Test
    fun scannedTextGivesTheCandidatesByTheCardsLengths() = runBlocking {
        backend.login("bob")
        val options = ok(repo.getDepositCardSelected("gamecard")).apply {
            scannedText = "GAME CARD 1234567890123456789 PIN 654321 UPC 012345678905 THANKS"
        }
        val found = ok(ScanGiftCardRepository(backend.api).parseCard(options)).data
        assertEquals(listOf("1234567890123456789"), found.cardNumbers)
        assertEquals(listOf("654321"), found.cardPins)
        assertEquals(listOf("012345678905"), found.cardUpcs)
    }
}

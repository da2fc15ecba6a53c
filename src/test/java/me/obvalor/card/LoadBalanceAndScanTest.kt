package me.obvalor.card

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency.LoadBalanceAndAcceptPaymentAllCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.AllGiftCardsFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency.LoadBalanceSelectedCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard.LoadBalanceSelectedGiftCardFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency.SelectedCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard.SelectedGiftCardFragment
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardViewModel
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.repository.ObvaLorRepository
import kotlinx.coroutines.runBlocking
import me.obvalor.core.domain.Success
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Loading balance, accepting a payment in person and scanning gift cards, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoadBalanceAndScanTest {

    private val host = AppHost()
    private val alice = host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 10.0)

    @After
    fun tearDown() = host.stop()

    /** From the card home, as a user goes: the load-balance or accept-payment chooser, then its [field]. */
    private fun open(target: ScreenTarget, field: Int) {
        host.login("alice")
        host.launchToHome()
        host.click(if (target == ScreenTarget.LOAD_BALANCE_SCREEN) R.id.load_balance else R.id.accept_payment)
        val chooser = host.waitFor<LoadBalanceAndAcceptPaymentMainFragment>()
        assertEquals(target, chooser.viewModel.screenType)
        host.idleUntil { chooser.requireView().findViewById<RecyclerView>(R.id.recview_gift_card).adapter?.itemCount ?: 0 > 0 }
        host.click(field)
    }

    @Test
    fun balanceIsLoadedByCoinAtTheShownAddress() {
        open(ScreenTarget.LOAD_BALANCE_SCREEN, R.id.crypto_currency_field_ll)
        host.waitFor<LoadBalanceAndAcceptPaymentAllCryptoFragment>()
        host.clickRow(R.id.recycler_view_card_options, 0)
        host.waitFor<LoadBalanceSelectedCryptoFragment>()
        host.idleUntil { host.text(R.id.wallet_address_crypto).isNotEmpty() }
        val address = host.text(R.id.wallet_address_crypto)
        assertTrue(address, address.startsWith("btc1"))
        host.click(R.id.copy_address_btn)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun balanceIsLoadedByGiftCardThatStaysPendingUntilSettled() {
        open(ScreenTarget.LOAD_BALANCE_SCREEN, R.id.gift_card_field_ll)
        host.waitFor<AllGiftCardsFragment>()
        host.clickRow(R.id.recycler_view_card_options, 0) // Shop Card, worth 50
        host.waitFor<LoadBalanceSelectedGiftCardFragment>()
        host.waitForText("Card number")
        host.type(R.id.card_number, "4111111111111111")
        host.click(R.id.confirm_btn)
        assertTrue(host.shown<AskSureFragment>() == null) // the PIN is required
        host.type(R.id.pin, "1234")
        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()

        host.click(R.id.success_button)
        val cards = host.waitFor<AllGiftCardsFragment>().requireView()
        host.idleUntil { cards.findViewById<RecyclerView>(R.id.recycler_view_pending_deposits).adapter?.itemCount == 1 }
        assertEquals(10.0, alice.balance, 0.001)
        host.server.settleDeposits()
        assertEquals(60.0, alice.balance, 0.001)
    }

    @Test
    fun aPaymentInPersonByCoinNeedsAValidReceiptEmail() {
        open(ScreenTarget.ACCEPT_PAYMENT_SCREEN, R.id.crypto_currency_field_ll)
        host.waitFor<LoadBalanceAndAcceptPaymentAllCryptoFragment>()
        host.clickRow(R.id.recycler_view_card_options, 0)
        val screen = host.waitFor<SelectedCryptoFragment>()
        host.idleUntil { host.text(R.id.wallet_address_crypto).startsWith("btc1") }

        host.click(R.id.send_btn)
        assertEquals("fields.email".getLabel.getRequiredField, screen.viewModel.message.value?.message)
        host.type(R.id.email_receipt_et, "not-an-email")
        host.click(R.id.send_btn)
        assertEquals("validation.email".getLabel, screen.viewModel.message.value?.message)

        host.type(R.id.email_receipt_et, "buyer@example.com")
        host.click(R.id.send_btn)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        val accepted = host.server.acceptedPayments.single()
        assertEquals("buyer@example.com", accepted["email"])
        assertTrue(host.text(R.id.success_text).contains("buyer@example.com"))
    }

    @Test
    fun aPaymentInPersonByGiftCardSendsTheCardAndItsPhotos() {
        open(ScreenTarget.ACCEPT_PAYMENT_SCREEN, R.id.gift_card_field_ll)
        host.waitFor<AllGiftCardsFragment>()
        host.clickRow(R.id.recycler_view_card_options, 0)
        host.waitFor<SelectedGiftCardFragment>()
        host.waitForText("Card number")
        host.type(R.id.card_number, "4222222222222222")
        host.type(R.id.pin, "4321")
        host.type(R.id.email, "buyer@example.com")
        val picture = File.createTempFile("card", ".png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        for (button in listOf(R.id.upload_front_of_card_btn, R.id.upload_back_of_card_btn, R.id.upload_picture_of_receipt_btn)) {
            host.click(button)
            val shadow = shadowOf(host.activity)
            host.idleUntil { shadow.peekNextStartedActivityForResult() != null }
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        val screen = host.shown<SelectedGiftCardFragment>()!!.requireView()
        host.idleUntil { listOf(R.id.checked_receipt, R.id.checked_front, R.id.checked_back).all { screen.findViewById<android.view.View>(it).isShown } }

        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        assertEquals("4222222222222222", host.server.acceptedPayments.single()["number"])
        assertEquals(10.0, alice.balance, 0.001)
    }

    /** What the text recognizer stand-in reads from a picture of [text]. */
    private fun recognized(text: String): String {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val image = FirebaseVisionImage.fromBitmap(bitmap)
        return FirebaseVision.getInstance().onDeviceTextRecognizer.processImage(image).result!!.text
    }

    @Test
    fun twoMatchingShotsOfACardGiveItsNumberAndPinWhileOtherShotsShowErrors() {
        host.login("alice")
        val options = runBlocking { (host.koin.get<ObvaLorRepository>().getDepositCardSelected("shopcard") as Success).data }
        fun scanner() = host.koin.get<ScanGiftCardViewModel> { parametersOf(options.copy()) }

        val card = "SHOP CARD 4111111111111111 PIN 1234"
        val matching = scanner()
        matching.onTextScanned(recognized(card))
        matching.onTextScanned(recognized(card.replace("SHOP", "SH0P")))
        host.idleUntil { matching.fillFormEvent.value != null }
        assertEquals("4111111111111111", matching.selection.cardNumber)
        assertEquals("1234", matching.selection.cardPin)

        val dissimilar = scanner()
        dissimilar.onTextScanned(recognized(card))
        dissimilar.onTextScanned(recognized("a completely different text 999"))
        assertEquals(true, dissimilar.scanError.value)

        val unreadable = scanner()
        unreadable.onTextScanned(recognized("-- ** --"))
        assertEquals(true, unreadable.scanError.value)
    }
}

/*
 * Tests loading balance and accepting a payment in person, both reached through the home's
 * chooser, by coin address and by gift card. It also covers the barcode and camera helpers that
 * fill the gift-card form. open() and choose() go through the home buttons and check that the
 * chooser is in the right mode and shows its previews before picking a field. openGiftCard() goes
 * one step further, to a card's form. Loaded money stays as pending deposits on host.server until
 * settleDeposits() is called, and in-person payments are read from acceptedPayments. shoot() feeds
 * a made-up picture into the scan activity's CameraView through reflection.
 */
package me.obvalor.card

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import me.obvalor.AppHost
import me.obvalor.R
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency.LoadBalanceAndAcceptPaymentAllCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.AllGiftCardsFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.barcode.ScannerActivity
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency.LoadBalanceSelectedCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard.LoadBalanceSelectedGiftCardFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency.SelectedCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard.SelectedGiftCardFragment
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.main.MainFragment
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Loading balance, accepting a payment in person and scanning gift cards, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoadBalanceAndScanTest {

    private val host = AppHost()
    /**
     * alice starts at 10, so the tests can tell a pending deposit (still 10) from a settled one
     * (35 after 25, 60 after 50).
     */
    private val alice = host.server.seedMember("alice", AppHost.PASSWORD, email = "alice@example.com", balance = 10.0)

    @After
    fun tearDown() = host.stop()

    /** From the card home, as a user goes: the load-balance or accept-payment chooser, then its [field]. */
    private fun open(target: ScreenTarget, field: Int) {
        host.login("alice")
        host.launchToHome()
        // The home must show this label before the chooser is opened.
        assertEquals("Accept payment", host.text(R.id.name_btn_accept_tv))
        choose(target, field)
    }

    private fun choose(target: ScreenTarget, field: Int) {
        // One chooser serves both flows, and only the home button picks which one.
        val button = if (target == ScreenTarget.LOAD_BALANCE_SCREEN) R.id.load_balance else R.id.accept_payment
        host.idleUntil { host.view<View>(button).isShown } // back from a form, the home shows again a few frames later
        host.click(button)
        val chooser = host.waitFor<LoadBalanceAndAcceptPaymentMainFragment>()
        // The chooser's view model must hold the same target as the button that opened it.
        assertEquals(target, chooser.viewModel.screenType)
        // A null adapter counts as 0, because the elvis applies before the comparison.
        host.idleUntil { chooser.requireView().findViewById<RecyclerView>(R.id.recview_gift_card).adapter?.itemCount ?: 0 > 0 }
        // Each gift card and coin shows only its picture: each one the server names can be had, in its own colour.
        host.idleUntil { chooser.viewModel.coinPreviews.value != null }
        // The gift-card previews and the coin previews are joined into one list.
        val previews = chooser.viewModel.cardPreviews.value!! + chooser.viewModel.coinPreviews.value!!
        // Each preview URL is fetched and its top-left pixel read, and the previews must show four
        // distinct colours between them.
        assertEquals(4, previews.map { ImageIO.read(URL(it)).getRGB(0, 0) }.toSet().size)
        host.click(field)
    }

    /** The form of the gift card at [row] of the list: 0 the Shop Card (16-digit number, PIN 4), 1 the Game Card (19, PIN 6, UPC 12). */
    private fun openGiftCard(target: ScreenTarget, row: Int) {
        open(target, R.id.gift_card_field_ll)
        host.waitFor<AllGiftCardsFragment>()
        // The row decides which card's form opens, as the KDoc above lists.
        host.clickRow(R.id.recycler_view_card_options, row)
        // The "Card number" label shows that the form has loaded.
        host.waitForText("Card number")
    }

    @Test
    fun balanceIsLoadedByCoinAtTheShownAddress() {
        open(ScreenTarget.LOAD_BALANCE_SCREEN, R.id.crypto_currency_field_ll)
        host.waitFor<LoadBalanceAndAcceptPaymentAllCryptoFragment>()
        host.clickRow(R.id.recycler_view_card_options, 0)
        host.waitFor<LoadBalanceSelectedCryptoFragment>()
        // The address loads from the server, so the test waits until it is not empty.
        host.idleUntil { host.text(R.id.wallet_address_crypto).isNotEmpty() }
        val address = host.text(R.id.wallet_address_crypto)
        assertTrue(address, address.startsWith("btc1"))
        host.click(R.id.copy_address_btn)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button must put the exact address on the clipboard as its first item.
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text.toString())
        host.click(R.id.qr_code)
        val qr = (host.view<ImageView>(R.id.qr_code).drawable as BitmapDrawable).bitmap
        // The QR bitmap drawn on screen is read back as text and must give the same address.
        assertEquals(address, FirebaseVision.getInstance().onDeviceTextRecognizer.processImage(FirebaseVisionImage.fromBitmap(qr)).result!!.text)
        host.click(R.id.share_address_btn)
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(address, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Coins sent to the address are a pending deposit, listed under the coin option, until they are settled.
        host.server.coinArrives(address, 25.0)
        // Three back presses return from the coin form through the coin list and the chooser to
        // the home, which choose() needs.
        repeat(3) { host.activity.onBackPressed(); host.idle() }
        choose(ScreenTarget.LOAD_BALANCE_SCREEN, R.id.crypto_currency_field_ll)
        val coins = host.waitFor<LoadBalanceAndAcceptPaymentAllCryptoFragment>().requireView()
        // The pending list must hold exactly the one deposit of 25.
        host.idleUntil { coins.findViewById<RecyclerView>(R.id.recycler_view_pending_deposits).adapter?.itemCount == 1 }
        host.waitForText("$25.00")
        assertTrue(host.shows(address) && host.shows("Pending deposits"))
        // A pending deposit does not change the balance yet.
        assertEquals(10.0, alice.balance, 0.001)
        host.server.settleDeposits()
        // Settling credits the deposit: 10 + 25 = 35.
        assertEquals(35.0, alice.balance, 0.001)
    }

    @Test
    fun balanceIsLoadedByGiftCardThatStaysPendingUntilSettled() {
        openGiftCard(ScreenTarget.LOAD_BALANCE_SCREEN, 0) // Shop Card, worth 50
        // The input mixes spaces, a dash, a letter and two extra digits.
        host.type(R.id.card_number, "4111 1111-1111 x1111 99")
        // The digits are kept and the letter dropped: 4111 1111 1111 1111 99 becomes the first 16
        // digits, and the trailing 99 is cut off.
        assertEquals("4111111111111111", host.text(R.id.card_number)) // the mask keeps its 16 digits
        host.click(R.id.confirm_btn)
        // Confirming without a PIN is refused before any dialog opens.
        host.waitForText("PIN is not valid")
        host.type(R.id.pin, "1234")
        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()

        host.click(R.id.success_button)
        // After success the flow goes back to the gift-card list, which now shows the pending
        // deposit.
        val cards = host.waitFor<AllGiftCardsFragment>().requireView()
        host.idleUntil { cards.findViewById<RecyclerView>(R.id.recycler_view_pending_deposits).adapter?.itemCount == 1 }
        assertEquals(10.0, alice.balance, 0.001)
        host.server.settleDeposits()
        // Settling the card credits it: 10 + 50 = 60.
        assertEquals(60.0, alice.balance, 0.001)

        // Accepting a payment lists the server's accept-payment options, which carry no pending deposits.
        repeat(2) { host.activity.onBackPressed(); host.idle() }
        choose(ScreenTarget.ACCEPT_PAYMENT_SCREEN, R.id.gift_card_field_ll)
        val accept = host.waitFor<AllGiftCardsFragment>().requireView()
        // Two options show, and the pending list is empty or missing, since a null adapter counts
        // as 0.
        host.idleUntil { accept.findViewById<RecyclerView>(R.id.recycler_view_card_options).adapter?.itemCount == 2 }
        assertEquals(0, accept.findViewById<RecyclerView>(R.id.recycler_view_pending_deposits).adapter?.itemCount ?: 0)
    }

    @Test
    fun theBarcodeButtonsFillNumberUpcAndPin() {
        // Row 1 is the Game Card: 19-digit number, 6-digit PIN, 12-digit UPC.
        openGiftCard(ScreenTarget.LOAD_BALANCE_SCREEN, 1)
        host.click(R.id.bar_code)
        // The started scanner intent is captured without an answer, so the activity can be built
        // and the result sent by hand.
        val scanner = host.answerStarted(null)
        Robolectric.buildActivity(ScannerActivity::class.java, scanner).setup() // opens; its camera frames are not stood in for
        shadowOf(host.activity).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra("scanned_barcode", "600649123456"))
        host.waitForText("Barcode is not valid") // the code is shorter than the number's place in it
        host.click(R.id.bar_code)
        // 31 digits in one code: the first 19 fill the number and the last 12 fill the UPC.
        host.answerStarted(Intent().putExtra("scanned_barcode", "6006491234567890123" + "012345678905"))
        host.click(R.id.bar_code_pin)
        // The PIN button fills only the PIN from its own scan.
        host.answerStarted(Intent().putExtra("scanned_barcode", "654321"))
        assertEquals(listOf("6006491234567890123", "012345678905", "654321"), listOf(R.id.card_number, R.id.upc, R.id.pin).map(host::text))

        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        // The server valued the Game Card deposit at 25.
        assertEquals(25.0, host.server.deposits.single { it.type == "gamecard" }.amount, 0.001)
    }

    @Test
    fun aPaymentInPersonByCoinNeedsAValidReceiptEmail() {
        open(ScreenTarget.ACCEPT_PAYMENT_SCREEN, R.id.crypto_currency_field_ll)
        host.waitFor<LoadBalanceAndAcceptPaymentAllCryptoFragment>()
        host.clickRow(R.id.recycler_view_card_options, 0)
        val screen = host.waitFor<SelectedCryptoFragment>()
        host.idleUntil { host.text(R.id.wallet_address_crypto).startsWith("btc1") }

        // Errors reach the view model's message and not a field, so the test reads them from
        // there.
        host.click(R.id.send_btn)
        assertEquals("fields.email".getLabel.getRequiredField, screen.viewModel.message.value?.message)
        // A text with no "@" fails the email rule.
        host.type(R.id.email_receipt_et, "not-an-email")
        host.click(R.id.send_btn)
        assertEquals("validation.email".getLabel, screen.viewModel.message.value?.message)

        host.type(R.id.email_receipt_et, "buyer@example.com")
        host.click(R.id.send_btn)
        val sure = host.waitFor<AskSureFragment>().requireView()
        // The first value row of the confirmation list is waited for before its colour is read.
        host.idleUntil { sure.findViewById<RecyclerView>(R.id.ask_data).findViewById<TextView>(R.id.value) != null }
        val firstValue = sure.findViewById<RecyclerView>(R.id.ask_data).findViewById<TextView>(R.id.value)
        assertNotEquals((sure.background as ColorDrawable).color, firstValue.currentTextColor) // the values are readable
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        // Exactly one payment is recorded, and it carries the receipt email.
        val accepted = host.server.acceptedPayments.single()
        assertEquals("buyer@example.com", accepted["email"])
        // The success text repeats the email the receipt goes to.
        assertTrue(host.text(R.id.success_text).contains("buyer@example.com"))
        host.click(R.id.success_button)
        host.waitFor<ObvaLorFragment>()
    }

    @Test
    fun aPaymentInPersonByGiftCardSendsTheCardAndItsPhotos() {
        openGiftCard(ScreenTarget.ACCEPT_PAYMENT_SCREEN, 0)
        host.waitFor<SelectedGiftCardFragment>()
        host.type(R.id.card_number, "4222222222222222")
        host.type(R.id.pin, "4321")
        // A 4×4 PNG written to a temp file stands for every photo.
        val picture = File.createTempFile("card", ".png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Each upload button starts a picker, and each is answered with the file's URI.
        for (button in listOf(R.id.upload_front_of_card_btn, R.id.upload_back_of_card_btn, R.id.upload_picture_of_receipt_btn)) {
            host.click(button)
            host.answerStarted(Intent().setData(Uri.fromFile(picture)))
        }
        val screen = host.shown<SelectedGiftCardFragment>()!!
        // All three check marks must show before the form is sent.
        host.idleUntil { listOf(R.id.checked_receipt, R.id.checked_front, R.id.checked_back).all { screen.requireView().findViewById<View>(it).isShown } }
        // "buyer@" has no domain, so the email rule refuses it.
        host.type(R.id.email, "buyer@")
        host.click(R.id.confirm_btn)
        assertEquals("validation.email".getLabel, screen.viewModel.message.value?.message)

        host.type(R.id.email, "buyer@example.com")
        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        val accepted = host.server.acceptedPayments.single()
        assertEquals("4222222222222222", accepted["number"])
        // Each photo link sent with the payment must be a non-empty string.
        assertTrue(listOf("img_front_link", "img_back_link", "img_receipt_link").all { (accepted[it] as String).isNotEmpty() })
        // Accepting in person does not credit the balance at once.
        assertEquals(10.0, alice.balance, 0.001)
        host.click(R.id.success_button) // "Status": the card home, with the pending amount
        val home = host.waitFor<ObvaLorFragment>().requireView()
        assertTrue(host.shown<MainFragment>() != null) // inside the tabs, not instead of them
        // The Shop Card's 50 shows as pending balance on the home.
        host.idleUntil { home.findViewById<TextView>(R.id.pending_balance).let { it.isShown && "50" in it.text } }
    }

    @Test
    fun aPaymentInPersonByAGiftCardThatNeedsNoPinIsSentWithoutOne() {
        @Suppress("UNCHECKED_CAST")
        val data = StubServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(host.server) as Map<String, List<MutableMap<String, Any?>>>
        // This must happen before openGiftCard, so the list that loads already has row 0 (the Shop
        // Card) needing no PIN.
        data.getValue("gift_cards")[0]["pin_required"] = false
        openGiftCard(ScreenTarget.ACCEPT_PAYMENT_SCREEN, 0)
        host.waitFor<SelectedGiftCardFragment>()
        host.type(R.id.card_number, "4333333333333333")
        host.type(R.id.email, "buyer@example.com")
        host.click(R.id.confirm_btn)
        host.waitFor<AskSureFragment>()
        host.click(R.id.ask_confirm)
        host.waitFor<AskSuccessFragment>()
        // With no PIN needed, the payment is sent with an empty PIN string.
        assertEquals("", host.server.acceptedPayments.single()["pin"])
    }

    /** The camera takes a picture of a card whose text is [text]; the text recognizer stand-in reads it from a code. [data] replaces the picture's bytes. */
    private fun shoot(scan: Activity, text: String, data: ByteArray? = null) {
        // The shot button is pressed first, as a user would before the camera answers.
        scan.findViewById<View>(R.id.shot).performClick()
        // The text is encoded as a 300×300 QR code.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val picture = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The code is drawn into the middle third of a white 900×900 picture, starting at offset
        // 300 on both axes.
        for (x in 0 until 300) for (y in 0 until 300) if (code[x, y]) picture.setPixel(300 + x, 300 + y, Color.BLACK)
        // The stub's constructor is not public, so reflection opens it.
        val stub = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // Unless the data argument is given, the picture's own JPEG bytes are used.
        stub.data = data ?: ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
        stub.size = Size(900, 900)
        stub.format = PictureFormat.JPEG
        stub.facing = Facing.BACK
        // CameraView's private callbacks object is fetched by reflection.
        val callbacks = CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }.get(scan.findViewById(R.id.camera))
        // The picture is delivered through the callbacks the way a taken photo arrives.
        callbacks.javaClass.getMethod("dispatchOnPictureTaken", PictureResult.Stub::class.java).apply { isAccessible = true }.invoke(callbacks, stub)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the camera's pictures are encoded and decoded
    fun theScanButtonFillsTheFormFromTwoMatchingShotsOfTheCard() {
        openGiftCard(ScreenTarget.LOAD_BALANCE_SCREEN, 1)
        host.click(R.id.ic_scan_gift_card)
        val started = host.answerStarted(null)
        // The activity class comes from the started intent's component and is built with that
        // intent.
        val scan = Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started).setup().get()
        fun shown(id: Int) = scan.findViewById<View>(id).isShown

        val card = "GAME CARD 6006491234567890123 PIN 654321 UPC 012345678905 SERIAL 6006491234567890999"
        // A shot with no letters or digits shows the scan error.
        shoot(scan, "-- ** --")
        host.idleUntil { shown(R.id.scan_error_text) } // no letters or digits
        shoot(scan, card)
        // A second shot that differs from the first shows the error again.
        shoot(scan, "ANOTHER CARD 5555")
        host.idleUntil { shown(R.id.scan_error_text) } // unlike the first shot
        // Bytes that are no image must still close the loading dialog and show the error.
        shoot(scan, "unread", data = byteArrayOf(1, 2, 3)) // a picture that can't be read ends its loading too
        val loading = ShadowDialog.getLatestDialog()
        host.idleUntil { !loading.isShowing && shown(R.id.scan_error_text) }
        // One changed letter still leaves the same numbers, PIN and UPC as the first card shot.
        shoot(scan, card.replace("GAME", "GAM3"))

        // Two numbers were read: the user picks one, then Done (the only PIN and UPC are chosen already).
        val numbers = scan.findViewById<RecyclerView>(R.id.list_card_numbers)
        // The card text holds two 19-digit numbers, the card number and the serial, so the list
        // offers two rows.
        host.idleUntil { numbers.isShown && numbers.findViewHolderForAdapterPosition(1) != null }
        val menu = scan.findViewById<Toolbar>(R.id.toolbar).menu
        // Done stays disabled until a number is picked.
        assertTrue(!menu.findItem(R.id.action_done).isEnabled)
        numbers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(menu.findItem(R.id.action_done).isEnabled)
        menu.performIdentifierAction(R.id.action_done, 0)
        assertTrue(scan.isFinishing)
        // The scan activity's result is passed back by hand, as the system would on its finish.
        shadowOf(host.activity).receiveResult(started, Activity.RESULT_OK, shadowOf(scan).resultIntent)
        host.idle()
        // Picking row 0 fills the number that comes first in the card's text.
        assertEquals(listOf("6006491234567890123", "654321", "012345678905"), listOf(R.id.card_number, R.id.pin, R.id.upc).map(host::text))
    }
}

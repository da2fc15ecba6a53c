/*
 * Lets the user enter a gift card's number, PIN and email, upload card and receipt photos, and
 * submit them against an order. getAcceptPaymentInpersonSelectedCard loads the card's length
 * limits and PIN rule. submitCardDetails reads those limits with !!, so the options must have
 * arrived before it is called. Uploaded photo ids are kept in three LiveData fields and copied
 * into the submit payload. Submitting opens a confirmation screen whose callback calls
 * submitServer, and the shared state and pendingData let that screen follow the request.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.isValidEmail
import me.obvalor.core.labelManager.getLabel
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.AcceptPaymentSubmitCard
import me.obvalor.model.GiftCardOptions
import me.obvalor.network.ImageRepository
import java.io.File

class SelectedGiftCardViewModel(
    context: Context,
    val type: String,
    val repo: ObvaLorRepository,
    val imageRepository: ImageRepository,
    private val sharedPrefsManager: SharedPrefsManager
) : BaseViewModel() {
    /**
     * Each key is passed to uploadImage as the upload's type and also picks which of the three id
     * fields the result fills.
     */
    enum class PhotoType(val key: String) {
        FRONT("front_card"),
        BACK("back_card"),
        RECEIPT("receipt")
    }

    /**
     * Stays null until setOrderId is called; while it is null, submitCardDetails opens no dialog
     * even for valid input.
     */
    private var orderId: Int? = null
    /**
     * Shared by the options load and the submit, so while either one is running, a call to either
     * returns without starting anything.
     */
    private var job: Job? = null

    private val mutableGiftCardOptions = MutableLiveData<GiftCardOptions>()
    val giftCardOptions: LiveData<GiftCardOptions> = mutableGiftCardOptions

    private val mutableFrontImageId = MutableLiveData<String>()
    val frontImageId: LiveData<String> = mutableFrontImageId

    private val mutableBackImageId = MutableLiveData<String>()
    val backImageId: LiveData<String> = mutableBackImageId

    private val mutableReceiptImageId = MutableLiveData<String>()
    val receiptImageId: LiveData<String> = mutableReceiptImageId

    /**
     * Handed to the confirmation screen as successLiveMessage; it receives the response data only
     * when the submit succeeds.
     */
    private val pendingData = PrivateLiveData<String>()

    private fun submitServer(acceptPaymentSubmitCard: AcceptPaymentSubmitCard) {
        // A repeated confirm while a request is in flight is dropped rather than queued.
        if (job?.isActive == true) {
            return
        }
        // Set before the launch, so the state already reads LOADING when this method returns.
        _state.value = State.LOADING
        job = launch {
            val response = repo.submitGiftCard(acceptPaymentSubmitCard)
            handle(response)
            if (response is Success) {
                _state.value = State.DATA
                pendingData.data = response.data
            } else if(response is Failure) {
                _state.value = State.ERROR
            }
        }
    }

    fun getAcceptPaymentInpersonSelectedCard() {
        if (job?.isActive == true) {
            return
        }

        job = launch {
            _state.value = State.LOADING
            val response = repo.getAcceptPaymentInpersonSelectedCard(type)
            handle(response)

            if (response is Success) {
                mutableGiftCardOptions.value = response.data
                _state.value = State.DATA
            } else {
                _state.value = State.ERROR
            }
        }
    }

    /**
     * Uploads do not use job, so several can run at once; each one sets state back to DATA when it
     * finishes, whether it succeeded or failed.
     */
    fun sendPhoto(type: PhotoType, image: File) {
        launch {
            _state.value = State.LOADING

            val response = imageRepository.uploadImage(image, type.key)

            if (response is Success) {
                when (type) {
                    PhotoType.FRONT -> mutableFrontImageId.value = response.data.image_id
                    PhotoType.BACK -> mutableBackImageId.value = response.data.image_id
                    PhotoType.RECEIPT -> mutableReceiptImageId.value = response.data.image_id
                }
            } else if(response is Failure) {
                handle(response)
            }

            _state.value = State.DATA
        }
    }

    /**
     * Only reloads the card options through the guarded loader, so it does nothing while a load or
     * submit is running.
     */
    fun initDefaultEmail() {
        getAcceptPaymentInpersonSelectedCard()
    }

    fun setOrderId(orderId: Int) {
        this.orderId = orderId
    }

    fun submitCardDetails(
        cardNumber: String,
        nameCardNumberField: String,
        pin: String,
        namePinField: String,
        email: String,
        upc: String?,
        askTitle: String,
        askQuestion: String,
        successText: String,
        successButton: String,
        data: Map<String, String>
    ) {
        // Spaces typed for grouping are removed, so "1234 5678" counts as 8 characters in the
        // length check and is sent as "12345678".
        val cardNumberTrimmed = cardNumber.replace(" ", "")
        // Each of these !! reads throws if the options have not loaded yet.
        val minimumNumberLength = giftCardOptions.value?.minNumberLength!!
        val maximumNumberLength = giftCardOptions.value?.maxNumberLength!!
        val minimumPinLength = giftCardOptions.value?.minPinLength!!
        val maximumPinLength = giftCardOptions.value?.maxPinLength!!
        val pinRequired = giftCardOptions.value?.pinRequired!!

        // When any input check fails, only the first failing field (number, then PIN when the card
        // requires one, then email) gets an error. A null orderId with valid inputs reaches no
        // branch and shows nothing, so setOrderId must be called first.
        if (
            cardNumber.isNotEmpty()
            && (pin.isNotEmpty() || !pinRequired)
            && email.isNotEmpty()
            && email.isValidEmail()
            && orderId != null
        ) {
            // The PIN length is checked only when the card requires a PIN, so an optional PIN of
            // any length passes. For example, with limits 16 to 19, a 16-character number passes.
            if (
                minimumNumberLength <= cardNumberTrimmed.length && maximumNumberLength >= cardNumberTrimmed.length
                && (!pinRequired || minimumPinLength <= pin.length && maximumPinLength >= pin.length)
            ) {
                // A photo that was never uploaded is sent as an empty link.
                val cardFrontId = frontImageId.value ?: ""
                val cardBackId = backImageId.value ?: ""
                val receiptId = receiptImageId.value ?: ""
                val acceptPaymentSubmitCard = AcceptPaymentSubmitCard(
                    type = type,
                    number = cardNumberTrimmed,
                    pin = pin,
                    email = email,
                    order_id = orderId!!,
                    img_front_link = cardFrontId,
                    img_back_link = cardBackId,
                    img_receipt_link = receiptId,
                    upc = upc
                )

                val imageUrl = sharedPrefsManager.config?.confirmationImages?.load
                // On confirm the dialog runs submitServer, and after success it resets navigation
                // to the obvaLor screen. It watches state and pendingData to follow the request.
                val askSure = AskSureModel(
                    askTitle,
                    askQuestion,
                    imageUrl,
                    data,
                    { submitServer(acceptPaymentSubmitCard) },
                    successText,
                    successButton,
                    { router.newRootScreen(screens.obvaLor()) },
                    state,
                    successLiveMessage = pendingData
                )
                router.navigateTo(screens.askSure(askSure))
                return
            }

            // Length errors name the field that is out of range
            if (
                minimumNumberLength > cardNumberTrimmed.length
                || maximumNumberLength < cardNumberTrimmed.length
            ) {
                // The number range is checked first, so when both fields are out of range, only
                // the number field is named. The PIN branch is reached only when a PIN is
                // required.
                error("validation.not-valid-field".getLabel.replace("{field}", nameCardNumberField))
            } else if(
                minimumPinLength > pin.length
                || maximumPinLength < pin.length
            ) {
                error("validation.not-valid-field".getLabel.replace("{field}", namePinField))
            }
        } else if (cardNumber.isEmpty()) {
            error("validation.not-valid-field".getLabel.replace("{field}", nameCardNumberField))
        } else if (pinRequired && pin.isEmpty()) {
            error("validation.not-valid-field".getLabel.replace("{field}", namePinField))
        } else if (!email.isValidEmail() || email.isEmpty()) {
            error("validation.email".getLabel)
        }
    }
}

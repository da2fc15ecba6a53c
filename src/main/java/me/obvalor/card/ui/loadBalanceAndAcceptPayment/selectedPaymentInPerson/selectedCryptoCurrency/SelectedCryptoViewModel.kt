/*
 * Loads the coin for the given type from the repository and keeps its orderId for the later
 * submit. It also copies or shares the address and runs the email-confirmation flow. getCrypto and
 * submitServer share submitJob, so while either job is active a new call to either one returns
 * without doing anything. confirmSend validates the email and navigates to the ask-sure screen.
 * That screen's confirm callback calls submitServer, whose state changes and response text reach
 * the screen through the state and pendingData passed in the model.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.State
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.MessageType
import me.obvalor.core.domain.Success
import me.obvalor.core.isValidEmail
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.AcceptPaymentCoin
import me.obvalor.model.AcceptPaymentSubmitCoin
import java.util.concurrent.atomic.AtomicBoolean

class SelectedCryptoViewModel(
    private val context : Context,
    val type : String,
    val repo : ObvaLorRepository,
) : BaseViewModel() {

    private val coinData = MutableLiveData<AcceptPaymentCoin>()
    val coinLiveData : LiveData<AcceptPaymentCoin> = coinData

    private val copiedData = MutableLiveData<AtomicBoolean>()
    /**
     * Receives the submit response data and is handed to the confirmation screen as
     * successLiveMessage.
     */
    private val pendingData = PrivateLiveData<String>()

    /**
     * Stays 0 until getCrypto succeeds, so a submit before a successful load sends 0 as the order
     * id.
     */
    private var coinId = 0

    private var submitJob : Job? = null
    private fun submitServer(email : String) {
        // does nothing until a job has been started
        if (submitJob?.isActive == true) return
        // Moves to LOADING, then to DATA on Success or ERROR on Failure. A result that is neither
        // leaves the state at LOADING.
        submitJob = launch {
            _state.setValue(State.LOADING)
            val result =
                repo.submitCrypto(
                    AcceptPaymentSubmitCoin(
                        email,
                        coinId
                    )
                )
            handle(result)
            if (result is Success) {
                _state.setValue(State.DATA)
                pendingData.data = result.data
            } else if (result is Failure) _state.setValue(State.ERROR)
        }
    }

    fun getCrypto() {
        if (submitJob?.isActive == true)
            return
        submitJob = launch {
            _state.setValue(State.LOADING)
            val result = repo.getCryptoSelected(type)
            handle(result)
            if (result is Success) {
                // coinId is set before coinData is published, so the id is already stored when
                // observers bind the coin.
                coinId = result.data.orderId
                coinData.setValue(result.data)
                _state.setValue(State.DATA)
            }else if (result is Failure) _state.setValue(State.ERROR)
        }
    }

    fun copyAddress(address : String) {

        // An empty address puts nothing on the clipboard and shows no message.
        if (address.isEmpty())
            return

        // Gets a handle to the clipboard service
        val clipBoard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // If the service is missing or is not a ClipboardManager, the safe cast gives null and
        // nothing happens.
        clipBoard?.let {
            // Creates a new text clip to put on the clipboard
            val clipData = ClipData.newPlainText("address", address)

            // Set the clipboard's primary clip.
            it.setPrimaryClip(clipData)

            copiedData.setValue(AtomicBoolean(true))
            // The success message is posted only after the clip has been set.
            message.data = MessageResponse("messages.copied-to-clipboard".getLabel, type = MessageType.SUCCESS)
            // Gets the ClipboardManager's primary clip
            val clipData2 = it.primaryClip
            clipData2?.getItemAt(0)
        }
    }

    fun shareAddress(address : String) {
        if (address.isEmpty())
            return

        // text to share
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, address)
        // The context here is not known to be an Activity, and starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK. The flag is set on both the share
        // intent and the chooser.
        val intent = Intent.createChooser(sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), "actions.share-to".getLabel).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun confirmSend(
        email : String,
        askTitle : String,
        askQuestion : String,
        successText: String,
        successButton : String,
        data : Map<String, String>)
    {
        // An empty email gets the required-field message and a malformed one gets the validation
        // message. Either one stops before navigation, so no confirmation screen opens.
        if (email.isEmpty()) {
            error("fields.email".getLabel.getRequiredField)
            return
        }
        if (!email.isValidEmail()) {
            error("validation.email".getLabel)
            return
        }
        val model =
            AskSureModel(
                askTitle,
                askQuestion,
                null,
                data,
                {
                    // Runs only when the user confirms on the ask-sure screen. The submit
                    // therefore starts from there, not from the send button itself.
                    submitServer(email)
                },
                successText,
                successButton,
                {
                    // Runs after the success message and starts the gift-pay flow again at its
                    // first screen.
                    router.newRootScreen(screens.obvaLor())
                },
                state,
                successLiveMessage = pendingData,
            )
        // The model carries this view model's state and pendingData, so the confirmation screen
        // follows the submit started by the callback above.
        router.navigateTo(screens.askSure(model))
    }
}

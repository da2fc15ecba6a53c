/*
 * Runs the gift-card load-balance flow for one card type. getDepositCardSelected loads the card's
 * length limits into options. validateInput checks the entered number and pin against those
 * limits, and on success opens a confirmation screen whose callback calls submitServer. Both
 * network calls share currentJob, so only one runs at a time, and both report progress through
 * _state as LOADING, then DATA or ERROR. The success string from submitting goes into
 * privateLiveData, which is handed to the confirmation model.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.SubmitCard

class LoadBalanceSelectedGiftCardViewModel(
    context: Context,
    val type: String,
    val repo: ObvaLorRepository,
    res: Resources,
    private val sharedPrefsManager: SharedPrefsManager
) : BaseViewModel() {

    private val mutableOptions = MutableLiveData<GiftCardOptions>()
    /**
     * This is a single guard shared by both requests: a call made while the other job is active is
     * dropped, not queued, so a submit confirmed during the options load does nothing.
     */
    private var currentJob: Job? = null

    /**
     * This is passed into AskSureModel, so the confirmation flow receives the submit result
     * written in submitServer.
     */
    private val privateLiveData = PrivateLiveData<String>()
    val options: LiveData<GiftCardOptions>
        get() = mutableOptions

    /**
     * The lambdas capture cardNumber, pin and upc, so confirming submits exactly the values that
     * passed validateInput. The icon is read with safe calls and may be null when no config is
     * loaded.
     */
    private fun showAskSure(askTitleValue: String, questionValue: String, successTextValue: String, successButtonValue: String,
            labels: Map<String, String>, cardNumber: String, pin: String, upc: String?) {
        val iconSure = sharedPrefsManager.config?.confirmationImages?.load
        val askSureModel = AskSureModel(askTitleValue,
            questionValue,
            iconSure,
            labels,
            { submitServer(cardNumber, pin, upc) },
            successTextValue,
            successButtonValue,
            {router.backTo(screens.loadBalanceAndAcceptPaymentAllGiftCards(ScreenTarget.LOAD_BALANCE_SCREEN, null, null, null))},
            state,
            {
                // replaceScreen swaps out the confirmation screen instead of stacking on it, so
                // going back from the success screen does not return to the question.
                router.replaceScreen(screens.askSuccess(it))
            },
            { router.exit() },
            privateLiveData,
            {router.backTo(screens.loadBalanceAndAcceptPaymentAllGiftCards(ScreenTarget.LOAD_BALANCE_SCREEN, null, null, null))},

            )
        // Nothing is sent here; the request only goes out when the confirm callback calls
        // submitServer.
        router.navigateTo(screens.askSure(askSureModel))
    }
    private fun submitServer(cardNumber: String, pin: String, upc: String?)
    {
        if (currentJob?.isActive == true) return
        // On success the state becomes DATA before the result is published; on Failure it becomes
        // ERROR and privateLiveData is left unchanged.
        currentJob = launch {
            _state.value = State.LOADING
            val result = repo.submitGiftCard(SubmitCard(type, cardNumber, pin, upc))
            handle(result)
            if (result is Success) {
                _state.value = State.DATA
                privateLiveData.data = result.data
            } else if (result is Failure) {
                _state.value = State.ERROR
            }
        }
    }
    fun getDepositCardSelected() {
        if (currentJob?.isActive == true) return
        currentJob = launch {
            _state.value = State.LOADING
            val result = repo.getDepositCardSelected(type)
            handle(result)
            if (result is Success) {
                _state.value = State.DATA
                // options being set is what lets validateInput run without throwing.
                mutableOptions.value = result.data
            } else if (result is Failure) {
                _state.value = State.ERROR
            }
        }
    }

    fun validateInput(nameCardNumber: String, namePin: String, cardNumber: String, pin: String, upc: String?,
                      askTitle: String, askQuestion: String, successText: String, successButton: String, data: Map<String, String>) {
        // These four values require options to be loaded with every limit set; otherwise !! throws
        // a NullPointerException, for example when validation runs before getDepositCardSelected
        // has succeeded.
        val minNumberLength = options.value?.minNumberLength!!
        val maxNumberLength = options.value?.maxNumberLength!!
        val minPinLength = options.value?.minPinLength!!
        val maxPinLength = options.value?.maxPinLength!!
        // Lengths are checked without spaces; the card number is submitted as entered
        val cardNumberWithoutSpaces = cardNumber.replace(" ", "")
        // When both fields are filled, the number is checked before the pin, so only the first
        // failing field is reported.
        if (cardNumber.isNotEmpty() && pin.isNotEmpty()) {
            if (cardNumberWithoutSpaces.length in minNumberLength..maxNumberLength) {
                if (pin.length !in minPinLength..maxPinLength) {
                    message.data = MessageResponse("validation.not-valid-field".getLabel.replace("{field}", namePin))
                } else {
                    showAskSure(askTitle, askQuestion, successText, successButton, data, cardNumber, pin, upc)
                }
            } else {
                message.data = MessageResponse("validation.not-valid-field".getLabel.replace("{field}", nameCardNumber))
            }
        } else if (cardNumber.isNotEmpty()) {
            if (cardNumberWithoutSpaces.length in minNumberLength..maxNumberLength){
                showAskSure(askTitle, askQuestion, successText, successButton, data, cardNumber, pin, upc)
            } else if (cardNumberWithoutSpaces.length !in minNumberLength..maxNumberLength) {
                message.data = MessageResponse("validation.not-valid-field".getLabel.replace("{field}", nameCardNumber))
            }
        } else if (cardNumber.isEmpty()) {
            // When the number is empty, this required-field message is shown whether or not a pin
            // was typed.
            message.data = MessageResponse(nameCardNumber.getRequiredField)
        } else if (pin.isEmpty()) {
            message.data = MessageResponse(namePin.getRequiredField)
        }
    }
}

/*
 * A view model for one selected gift card in a payment request: it loads that card's rules, checks
 * the entered number and PIN against them, opens a confirmation screen and then submits the card.
 * getDepositCardSelected has to finish first, because validation fails quietly while no rules are
 * loaded. Both repository calls share one job, so a call made while the other is still running is
 * dropped. Progress is reported through _state, and the server's success message reaches the
 * confirmation screen through messageLiveData.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedGiftCard

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingBaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.RequestingInfo

class RequestingSelectedGiftCardViewModel(
    val type: String,
    val requestingInfo: RequestingInfo,
    val refId: String,
    context: Context,
    val repo: ObvaLorRepository,
    res: Resources,
    private val sharedPrefsManager: SharedPrefsManager
) : RequestingBaseViewModel() {
    /**
     * Only getDepositCardSelected sets this, holding the length ranges and the pinRequired flag
     * used by validateInputs.
     */
    private val mutableOptions = MutableLiveData<GiftCardOptions>()
    val options: LiveData<GiftCardOptions> = mutableOptions
    /**
     * The confirmation screen gets this as successLiveMessage and is fed from it after a
     * successful submit.
     */
    private val messageLiveData = PrivateLiveData<String>()
    /**
     * Both the load and the submit run in this one job, so they never overlap.
     */
    private var job: Job? = null

    // Returns false without an error while the card options are not loaded yet
    private fun validateInputs(
        card: String,
        cardFieldName: String,
        pin: String,
        pinFieldName: String
    ): Boolean {
        // Spaces are removed before the length check, so "1234 5678" counts as 8 digits, while the
        // empty check uses the raw text.
        val cardNumber = card.replace(" ", "")
        mutableOptions.value?.apply {
            // Both ends are inclusive: with min 16 and max 19, lengths 16 to 19 pass.
            val cardLength = minNumberLength .. maxNumberLength
            mutableOptions.value?.apply {
                val pinLength = minPinLength .. maxPinLength
                // The card is checked before the PIN, so only one message is shown at a time. The
                // PIN is checked only when pinRequired is set, and its raw length is used with no
                // spaces removed.
                val message = if (card.isEmpty() || cardLength.contains(cardNumber.length).not()) {
                    "validation.not-valid-field".getLabel.replace("{field}", cardFieldName)
                } else if (options.value?.pinRequired!! && (pin.isEmpty() || pinLength.contains(pin.length).not())) {
                    "validation.not-valid-field".getLabel.replace("{field}", pinFieldName)
                } else {
                    null
                }
                return if (message == null) {
                    true
                } else {
                    error(message)
                    false
                }
            }
        }
        // Reached only when the options have not loaded yet.
        return false
    }

    fun showAskSure(
        title: String,
        question: String,
        data: Map<String, String?>,
        successText: String,
        successButton: String,
        cardNumber: String,
        cardFieldName: String,
        pin: String,
        pinFieldName: String,
        upc: String?
    ) {

        // On invalid input no screen opens.
        if (!validateInputs(cardNumber, cardFieldName, pin, pinFieldName)) return

        // Entries with a null value are dropped from the data map, so {"a" to "1", "b" to null}
        // becomes {"a" to "1"}. Confirming submits the card, and both the success button and back
        // return to the all-gift-cards screen for the same request.
        router.navigateTo(
            screens.askSure(
                AskSureModel(
                    title = title,
                    question = question,
                    confirmImage = sharedPrefsManager.config?.confirmationImages?.paywithcard,
                    data = data.mapNotNull { pair -> pair.value?.let { pair.key to it } }.toMap(),
                    onConfirm = {
                        submitGiftCard(
                            cardNumber,
                            pin,
                            upc
                        )
                    },
                    successText = successText,
                    successButton = successButton,
                    state = state,
                    successOnClick = {
                        router.backTo(
                            screens.requestingPaymentAllGiftCards(
                                requestingInfo,
                                refId
                            )
                        )
                    },
                    onConfirmSuccess = {
                        router.replaceScreen(screens.askSuccess(it))
                    },
                    onConfirmError = {
                        router.exit()
                    },
                    successLiveMessage = messageLiveData,
                    onBackPressed = {
                        router.backTo(
                            screens.requestingPaymentAllGiftCards(
                                requestingInfo,
                                refId
                            )
                        )
                    }
                )
            )
        )
    }

    fun getDepositCardSelected(refId: String) {
        // A new load is ignored while any job is active.
        if (job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING
            // Uses the refId argument, not the refId field that submitGiftCard sends.
            val res = repo.getPayCardSelected(type, refId)
            if (res is Success) {
                mutableOptions.value = res.data
                _state.value = State.DATA
            } else if (res is Failure) {
                _state.value = State.ERROR
                handle(res)
            }
        }
    }

    fun submitGiftCard(card: String, pin: String, upc: String?) {
        if (job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING
            // A missing upc is sent as an empty string, and the constructor's refId is sent as
            // "uid".
            val res = repo.submitRequestedCard(
                mapOf(
                    "type" to type,
                    "number" to card,
                    "pin" to pin,
                    "upc" to (upc ?: ""),
                    "uid" to refId
                )
            )
            // handle runs for every result before the state changes.
            handle(res)
            if (res is Success) {
                _state.value = State.DATA
                // Reads the "message" entry of the response.
                messageLiveData.data = res.data["message"]
            } else if (res is Failure) _state.value = State.ERROR
        }
    }
}

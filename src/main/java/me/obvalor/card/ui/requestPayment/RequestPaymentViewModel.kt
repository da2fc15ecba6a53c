/*
 * Drives a payment-request form: it loads the account on creation, validates the selected tab's
 * recipient and the amount against that account's limits, then verifies the request with the
 * repository before asking the user to confirm. checkAndRequestPayment throws a FieldException
 * subclass synchronously on bad input, so the caller must catch it. Verification and submission
 * run in coroutines and report progress through the shared state LiveData. The uid returned by
 * verification is stored, then read again when the confirmation screen's confirm callback calls
 * requestPayment. The server's final message is published through messageData to that screen.
 */
package me.obvalor.card.ui.requestPayment

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.domain.Account
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.removeSpaces
import me.obvalor.model.RequestRequest
import me.obvalor.repository.ObvaLorRepository

class RequestPaymentViewModel(
    val repo: ObvaLorRepository,
    context: Context,
    private val sharedPrefs: SharedPrefsManager
) : BaseViewModel() {

    /**
     * Holds the final submission so that a second confirm tap is ignored while it is still
     * running.
     */
    private var requestJob: Job? = null

    /**
     * Stays null until the account load succeeds.
     */
    var account: Account? = null

    val usernameInput = MutableLiveData<String>()
    val phoneInput = MutableLiveData<String>()
    /**
     * Set from outside this class; null is treated as invalid.
     */
    val validPhone = MutableLiveData<Boolean>()
    val emailInput = MutableLiveData<String>()
    val amount = MutableLiveData<String>()
    val notes = MutableLiveData<String>()
    val selectedTab = MutableLiveData<Tab>()

    private val messageData = PrivateLiveData<String>()

    /**
     * Filled from the verification response; it is an empty string when the server sends none.
     */
    var uid: String = ""

    /**
     * Picks the input LiveData for the tab, so validation and the request read the same field.
     */
    private fun inputFor(tab: Tab): MutableLiveData<String> =
        when (tab) {
            Tab.USERNAME -> usernameInput
            Tab.PHONE -> phoneInput
            Tab.EMAIL -> emailInput
        }

    // Loads the account once when the view model is created.
    private val accountActor = actor<Unit>(capacity = Channel.CONFLATED) {
        _state.value = State.LOADING
        when(val result = repo.getAccountInfo()) {
            is Success -> {
                _state.value = State.DATA
                account = result.data
            }
            is Failure -> {
                _state.value = State.ERROR
                handle(result)
            }
        }
    }

    init {
        accountActor.trySend(Unit)
    }

    fun checkAndRequestPayment(
        askTitle: String, askQuestion: String,
        successText: String, successButton: String,
    ) {
        // Returns silently with no tab selected or before the account has loaded, so nothing is
        // sent.
        val tab = selectedTab.value ?: return
        val account = account ?: return
        val amount = amount.value
        val notes = notes.value ?: ""
        val selectedValue = inputFor(tab).value
        // For example, the PHONE tab with "   " typed throws EmptyPhone.
        if (selectedValue.isNullOrBlank()) throw when(tab){
            Tab.USERNAME -> EmptyUsername()
            Tab.PHONE -> EmptyPhone()
            Tab.EMAIL -> EmptyEmail()
        }
        val validPhone = validPhone.value ?: false
        if (tab == Tab.PHONE && !validPhone) throw InvalidPhone()
        if(amount.isNullOrBlank() || amount.toDoubleOrNull() == null) throw EmptyAmount()
        // Both bounds are inclusive: with a minimum of 5, "5" passes and "4.5" throws MinAmount.
        if(amount.toDouble() < account.request_amount_min) throw MinAmount()
        if(amount.toDouble() > account.request_amount_max) throw MaxAmount()

        val requestBody = RequestRequest(
            amount = amount,
            notes = notes
        )

        // Only the selected tab's field is set: phone spaces are removed, email is trimmed, and
        // username is sent as typed.
        val request = when(tab) {
            Tab.USERNAME -> requestBody.copy(username = selectedValue)
            Tab.PHONE -> requestBody.copy(phone = selectedValue.removeSpaces())
            Tab.EMAIL -> requestBody.copy(email = selectedValue.trim())
        }

        launch {
            _state.value = State.LOADING
            var question = askQuestion
            when(val result = sendRequest(request)) {
                is Success -> {
                    question = result.data.message
                    // Kept for the confirm step, which reads this property only when the user
                    // confirms.
                    this@RequestPaymentViewModel.uid = result.data.uid ?: ""
                    _state.value = State.DATA
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                    return@launch
                }
            }
            // Summary rows for the confirmation screen; an amount of "10" is shown as "$10".
            val info = mapOf(
                tab.label.capitalize() to selectedValue,
                "fields.amount".getLabel to "$$amount",
                "request-payment.notes-label".getLabel to notes
            )

            router.navigateTo(
                screens.askSure(
                    AskSureModel(title = askTitle,
                    question = question, confirmImage = sharedPrefs.config?.confirmationImages?.request,
                        data = info,
                        onConfirm = {
                            requestPayment(
                                tab, selectedValue, amount, notes, uid
                            )
                        },
                        successText = successText, successButton = successButton,
                        successOnClick = {
                            mainRouter.navigateTo(screens.requestPaymentHistory())
                        }, state = state, successLiveMessage = messageData)
                )
            )
        }
    }

    fun openHistory() {
        router.navigateTo(screens.requestPaymentHistory())
    }

    fun requestPayment(selectedTab: Tab, selectedValue: String, amount: String, notes: String, uid: String) {
        // Prevents a double submit while an earlier request is still active.
        if(requestJob?.isActive == true) return
        requestJob = launch {
            _state.value = State.LOADING
            // The recipient key is the tab label, such as "phone"; spaces are removed from every
            // tab's value here, including username and email.
            when(val result = repo.requestPayment(mapOf(
                selectedTab.label to selectedValue.removeSpaces(),
                "amount" to amount,
                "notes" to notes,
                "uid" to uid
            ))) {
                is Success -> {
                    _state.value = State.DATA
                    // Delivered to the confirmation screen, which received messageData as its
                    // successLiveMessage.
                    messageData.data = result.data.message
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    /**
     * Asks the repository to verify the draft request before the user confirms it.
     */
    internal suspend fun sendRequest(requestRequest: RequestRequest): Result<MessageResponse, String> {
        return repo.verify(requestRequest)
    }

    /**
     * Each label serves as the submission key and, capitalized, as the title of the summary row.
     */
    enum class Tab(val label: String) {
        USERNAME("username"),
        PHONE("phone"),
        EMAIL("email")
    }
}

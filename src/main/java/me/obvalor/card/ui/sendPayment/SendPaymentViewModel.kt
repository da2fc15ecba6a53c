/*
 * Runs a payment send in three steps. getAccount loads the account and copies its send balances
 * into LiveData and shared preferences. verifySend checks the recipient and emits the verified
 * result. confirmSend opens a confirmation screen whose confirm action runs sendPayment with that
 * result. Each network step reports LOADING, DATA or ERROR through the inherited state and passes
 * failures to handle. sendPayment also reports through sendStateEvent and puts the server's
 * message into dataLive, which the confirmation screen gets as its success message.
 */
package me.obvalor.card.ui.sendPayment

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Account
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.SendPaymentResult

class SendPaymentViewModel(
    private val repo: ObvaLorRepository,
    context: Context,
    private val sharedPrefsManager: SharedPrefsManager
) : BaseViewModel() {

    /**
     * Holds the last account loaded by getAccount or set from outside; it is null until then.
     */
    private var account: Account? = null
    /**
     * Kept so that verifySend can ignore repeat calls while a verification is still active.
     */
    private var verifyJob: Job? = null

    private val sendBalanceData: MutableLiveData<String> = MutableLiveData()
    val sendBalanceLive: LiveData<String> get() = sendBalanceData
    private val sendPendingData: MutableLiveData<String> = MutableLiveData()
    val sendPendingLive: LiveData<String> get() = sendPendingData

    private val messageEvent: SingleLiveEvent<String> = SingleLiveEvent()
    fun getMessageEvent(): SingleLiveEvent<String> {
        return messageEvent
    }

    private val sendStateEvent: SingleLiveEvent<LoadState> = SingleLiveEvent()

    fun getRepo(): ObvaLorRepository {
        return repo
    }

    fun getSendStateEvent(): SingleLiveEvent<LoadState> {
        return sendStateEvent
    }

    private val sendResultEvent: SingleLiveEvent<SendPaymentResult> = SingleLiveEvent()
    fun getSendResultEvent(): SingleLiveEvent<SendPaymentResult> {
        return sendResultEvent
    }

    fun getCurrentAccount(): Account? {
        return account
    }

    fun setCurrentAccount(va: Account?) {
        account = va
    }

    /**
     * Reads the cached value from preferences, which may come from an earlier getAccount, so it
     * can be shown before the current load finishes.
     */
    fun getSendBalance(): String? {
        return sharedPrefsManager.sendBalance
    }

    fun getSendPendingBalance(): String? {
        return sharedPrefsManager.sendPendingBalance
    }

    fun setSendKey(key: String) {
        // The value is not kept.
    }

    fun getAccount() {
        // Set before launching so that observers see the loading state at once.
        _state.value = State.LOADING
        launch {
            val result = repo.getAccountInfo()
            when(result) {
                is Success -> {
                    this@SendPaymentViewModel._state.value = State.DATA
                    setCurrentAccount(result.data)
                    // Each balance is written to both LiveData and preferences, so live observers
                    // and later getSendBalance calls agree.
                    sendBalanceData.value = result.data.send_balance
                    sharedPrefsManager.sendBalance = result.data.send_balance
                    sendPendingData.value = result.data.send_balance_pending
                    sharedPrefsManager.sendPendingBalance = result.data.send_balance_pending
                }
                is Failure -> {
                    this@SendPaymentViewModel._state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun verifySend(sendContent: Map<String, String>) {
        // A second call while a verification is still running is dropped; a finished or cancelled
        // job lets a new one start.
        if (verifyJob != null && verifyJob!!.isActive) {
            return
        }
        verifyJob = launch {
            this@SendPaymentViewModel._state.value = State.LOADING
            val result = repo.verifyUser(sendContent)
            when (result) {
                is Success -> {
                    this@SendPaymentViewModel._state.value = State.DATA
                    val data = result.data
                    // Recipient fields are copied from the request onto the response so that the
                    // confirm step can send them again. A key missing from the map sets that field
                    // to null; for example, a map with only email and amount leaves username and
                    // phone null.
                    data.email = sendContent["email"]
                    data.username = sendContent["username"]
                    data.phone = sendContent["phone"]
                    sendResultEvent.value = data
                }
                is Failure -> {
                    this@SendPaymentViewModel._state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun confirmSend(
        askTitle: String,
        askQuestion: String,
        successText: String,
        successButton: String,
        data: Map<String, String>,
        sendPaymentResult: SendPaymentResult
    ) {
        // Null when no config or no send image is stored.
        val cnFimageUrl = sharedPrefsManager.config?.confirmationImages?.send
        // The confirm action builds its request from sendPaymentResult, not from data, which is
        // only handed to AskSureModel; state and dataLive let the screen follow progress and get
        // the success message.
        val askSure = AskSureModel(
            title = askTitle,
            question = askQuestion,
            confirmImage = cnFimageUrl,
            data = data,
            onConfirm = { sendPayment(message = mapOf(
                "email" to sendPaymentResult.email,
                "phone" to sendPaymentResult.phone,
                "username" to sendPaymentResult.username,
                "amount" to sendPaymentResult.amount,
                "notes" to sendPaymentResult.notes,
                "uid" to sendPaymentResult.uid
            )) },
            successText = successText,
            successButton = successButton,
            successOnClick = { mainRouter.navigateTo(screens.transactionsFlow()) },
            state = this.state,
            successLiveMessage = dataLive
        )
        
        router.navigateTo(screens.askSure(askSure))
    }

    private fun sendPayment(message: Map<String, String?>) {
        launch {
            this@SendPaymentViewModel._state.value = State.LOADING
            // sendStateEvent repeats each state change as a one-off LoadState event.
            sendStateEvent.value = LoadState.LOADING
            val result = repo.sendPayment(message)
            when (result) {
                is Success -> {
                    this@SendPaymentViewModel._state.value = State.DATA
                    sendStateEvent.value = LoadState.DATA
                    // Null when the success carries no data or no message.
                    dataLive.data = result.data?.message
                }
                is Failure -> {
                    this@SendPaymentViewModel._state.value = State.ERROR
                    sendStateEvent.value = LoadState.ERROR
                    this@SendPaymentViewModel.handle(result)
                }
            }
        }
    }

    /**
     * Initialised during construction, before any method that writes it can run, even though it is
     * declared last.
     */
    private val dataLive: PrivateLiveData<String> = PrivateLiveData()
}

/*
 * Drives the account home screen and its navigation. At construction it loads the account from the
 * repository, publishes the balances and username as LiveData, and caches the balances and the
 * user's date format and locale in shared preferences. The other methods either open a screen
 * through the router or run one repository call and map its result to LOADING, DATA or ERROR.
 * loadAccount and updateUsername share accountJob, so a call is dropped while the other is still
 * running. A website order is created first, and then its uid is used to look up the requester
 * before the payment flow opens.
 */
package me.obvalor.card.ui.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Account
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.MessageType
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.Success
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.WebsiteRequest
import timber.log.Timber

class ObvaLorViewModel(
    private val repo: ObvaLorRepository,
    private val sharedPrefsManager: SharedPrefsManager,
    private val accountManager: AccountManager,
    val deepLinkHost: String,
    val deepLinkHostWWW: String,
) : BaseViewModel() {
    /**
     * Holds the latest loadAccount or updateUsername coroutine and acts as a shared busy flag for
     * both.
     */
    private var accountJob: Job? = null

    private val mutableBalance = MutableLiveData<String>()
    val balance: LiveData<String> = mutableBalance
    private val mutablePendingBalance = MutableLiveData<String>()
    val pendingBalance: LiveData<String> = mutablePendingBalance
    /**
     * Gets the username on each successful account load.
     */
    val usernameEvent = SingleLiveEvent<String>()

    /**
     * Returns the balance cached by loadAccount, or an empty text if none was saved yet.
     */
    val savedMainBalance: String
        get() = sharedPrefsManager.mainBalance
    /**
     * Pending-balance counterpart of savedMainBalance, also written by loadAccount.
     */
    val savedPendingBalance: String
        get() = sharedPrefsManager.pendingBalance
    val stateData = PrivateLiveData<State>()
    /**
     * Receives an empty map when an update starts, then the map returned by a successful username
     * save.
     */
    val fieldErrors = SingleLiveEvent<Map<String, String>>()

    init {
        // Starts the account fetch as soon as the ViewModel is created.
        loadAccount()
    }

    fun showMessage(error: String, type: MessageType) {
        message.data = MessageResponse(error, type = type)
    }

    fun createWebsiteOrder(code: String) = launch {
        val result = repo.websiteOrder(WebsiteRequest(code))
        handle(result)
        // On success, the uid of the new order becomes the reference passed to checkRequest.
        if (result is Success) {
            checkRequest(result.data.uid)
        } else if (result is Failure) {
            Timber.e(result.error)
        }
    }

    /**
     * Sets LOADING, then fetches the requester for refId. On success it opens the
     * requesting-payment flow for that same refId; on failure it sets ERROR and passes the failure
     * to handle. Nothing is sent on the returned channel.
     */
    fun checkRequest(refId: String): ReceiveChannel<Unit> = produce(capacity = Channel.CONFLATED) {
        _state.value = (State.LOADING)
        val requesterInfo = repo.getRequesterInfo(refId)
        if (requesterInfo is Success) {
            _state.value = (State.DATA)
            router.navigateTo(screens.requestingPaymentFlow(refId))
        } else if (requesterInfo is Failure) {
            _state.value = (State.ERROR)
            handle(requesterInfo)
        }
    }

    fun openLoadBalance() {
        router.navigateTo(screens.loadBalanceAndAcceptPayment(ScreenTarget.LOAD_BALANCE_SCREEN))
    }

    fun openAcceptPayment() {
        router.navigateTo(screens.loadBalanceAndAcceptPayment(ScreenTarget.ACCEPT_PAYMENT_SCREEN))
    }

    fun openPayWebsite() {
        router.navigateTo(screens.payWebsite())
    }

    fun openMyPaymentLinks() {
        router.navigateTo(screens.myPaymentLinks())
    }

    fun openRequestPayment() {
        router.navigateTo(screens.requestPayment())
    }

    fun openSendPayment() {
        router.navigateTo(screens.sendPayment())
    }

    fun loadAccount() {
        // When an earlier load or username update is still active, the call returns without
        // touching state. For example, two quick calls give only one fetch.
        if (accountJob?.isActive == true) return
        _state.value = (State.LOADING)
        accountJob = launch {
            val result = repo.getAccountInfo()
            if (result is Success) {
                val data = result.data
                mutableBalance.value = (data.balance)
                accountManager.saveUserName(data.username)
                usernameEvent.value = data.username
                // The balances are cached here so that savedMainBalance and savedPendingBalance
                // return them on later reads.
                sharedPrefsManager.mainBalance = data.balance
                mutablePendingBalance.value = data.balance_pending
                sharedPrefsManager.pendingBalance = data.balance_pending
                sharedPrefsManager.setCurrentDateFormat(data.dateformat)
                sharedPrefsManager.setCurrentLocale(data.locale)
                _state.value = (State.DATA)
            } else if (result is Failure) {
                _state.value = (State.ERROR)
                handle(result)
            }
        }
    }

    fun openSendPaymentFor(username: String, amount: String) {
        router.navigateTo(screens.sendPayment(username, amount))
    }

    fun updateUsername(username: String) {
        // Uses the same guard as loadAccount, so an update is ignored while an account load is
        // running.
        if (accountJob?.isActive == true) return
        accountJob = launch {
            stateData.data = State.LOADING
            // Clears the errors from any earlier attempt before the new request.
            fieldErrors.value = mutableMapOf()
            val body = mapOf("username" to username)

            val result = repo.saveUserName(body)
            handle(result)
            if (result is Success) {
                stateData.data = State.DATA
                fieldErrors.value = result.data
            } else if (result is Failure) {
                stateData.data = State.ERROR
            }
        }
    }

    fun logout() = launch {
        _state.value = (State.LOADING)
        val response = repo.logout()

        if (response is Success) {
            _state.value = (State.DATA)
            // The session is cleared, the screen is swapped to the auth flow and the preferences
            // are wiped only after the server logout succeeds; a failure leaves the user logged
            // in.
            accountManager.logout()
            appRouter.replaceScreen(screens.authFlow())
            sharedPrefsManager.clear()
        } else if (response is Failure) {
            _state.value = (State.ERROR)
        }
    }
}

/*
 * Backs the screen that pays a request from the account balance. On creation the actor loads the
 * account once, exposes its parsed send balance as balance, and stores the raw value in shared
 * preferences. showBalanceConfirmation opens a confirm screen whose onConfirm calls pay. pay and
 * payVerify each make one repository call, report LOADING then DATA or ERROR through _state, and
 * publish a message or a verify response. They share one job field, so only one of them runs at a
 * time.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedBalance

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingBaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Account
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.DepositOptions
import me.obvalor.model.PayVerifyResponse
import me.obvalor.model.RequestingInfo

class RequestingSelectedBalanceViewModel(
    val item: DepositOptions,
    val requestingInfo: RequestingInfo,
    val repo: ObvaLorRepository,
    private val sharedPrefsManager: SharedPrefsManager,
) : RequestingBaseViewModel() {
    private val account = PrivateLiveData<Account>()
    /**
     * Shared by pay and payVerify: while either request is active, a call to either one returns
     * without starting another.
     */
    private var pay_with_balance_job: Job? = null

    // Conflated so the single offer from init is kept until the actor runs
    private val actor = actor<Unit>(capacity = Channel.CONFLATED) {
        _state.setValue(State.LOADING)
        when (val result = repo.getAccountInfo()) {
            is Success -> {
                _state.setValue(State.DATA)
                account.data = result.data
                // Kept as the raw string so getSendBalance can read it without observing account.
                sharedPrefsManager.sendBalance = result.data.send_balance
            }
            is Failure -> {
                _state.setValue(State.ERROR)
                handle(result)
            }
        }
    }

    /**
     * For example, send_balance "12.50" maps to 12.5 and "abc" maps to 0.0.
     */
    val balance: LiveData<Any> = Transformations.map(account, SendBalanceMapper)

    fun getSendBalance() = sharedPrefsManager.sendBalance

    /**
     * Set only by a successful pay, and read by the confirm screen through successLiveMessage.
     */
    private val successMessage = PrivateLiveData<String>()

    /**
     * A single event, so each verify response reaches an observer once.
     */
    val payVerifyResponse = SingleLiveEvent<PayVerifyResponse>()

    init {
        actor.trySend(Unit)
    }

    /**
     * Reached only from the confirm screen's onConfirm callback.
     */
    private fun pay(
        uid: String,
        amount: Double,
        huid: String,
    ) {
        if (pay_with_balance_job?.isActive == true)
            return

        pay_with_balance_job = launch {
            _state.setValue(State.LOADING)

            when (val result = repo.payWithBalance(uid, amount, huid)) {
                is Success -> {
                    _state.setValue(State.DATA)
                    successMessage.data = result.data.message
                }
                is Failure -> {
                    handle(result)
                    _state.setValue(State.ERROR)
                }
            }
        }
    }

    fun showBalanceConfirmation(
        title: String,
        question: String,
        data: Map<String, String>,
        successText: String,
        successButton: String,
        uid: String,
        amount: Double,
        huid: String,
    ) {
        // This local item shadows the constructor property of the same name.
        val item: AskSureModel = AskSureModel(
            title,
            question,
            sharedPrefsManager.config?.confirmationImages?.paywithbalance,
            data = data,
            onConfirm = {
                pay(uid, amount, huid)
            },
            successText = successText,
            successButton = successButton,
            successOnClick = {
                // Opened from a link or a notification, the request lies above the main screen,
                // whose router acts only once it is shown again.
                appRouter.backTo(null)
                mainRouter.navigateTo(screens.transactionsFlow())
            },
            state = state,
            onConfirmSuccess = {
                router.replaceScreen(screens.askSuccess(it))
            },
            onConfirmError = {
                router.exit()
            },
            successLiveMessage = successMessage
        )
        // Each call pushes a new confirm screen with its own callbacks.
        router.navigateTo(screens.askSure(item))
    }

    fun payVerify(
        uid: String,
        amount: Double,
    ) {
        if (pay_with_balance_job?.isActive == true)
            return

        pay_with_balance_job = launch {
            _state.setValue(State.LOADING)

            when (val result = repo.payVerify(uid, amount)) {
                is Success -> {
                    _state.setValue(State.DATA)
                    payVerifyResponse.setValue(result.data)
                }
                is Failure -> {
                    handle(result)
                    _state.setValue(State.ERROR)
                }
            }
        }
    }
}

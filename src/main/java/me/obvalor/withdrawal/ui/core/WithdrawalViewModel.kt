/*
 * Loads the account balances and withdrawal options for the withdrawal screen and navigates to the
 * next screens. Construction starts the balance fetch at once. It takes the options from the
 * cached config and calls the repository only when no config is cached. Balances go both to
 * LiveData and to prefs, and the text getters read from prefs. The config request is bracketed by
 * one-shot progress events.
 */
package me.obvalor.withdrawal.ui.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.filter.ConfigWithdrawalOption
import me.obvalor.withdrawal.repository.WithdrawalRepository

internal class WithdrawalViewModel(
    private val repository: WithdrawalRepository,
    private val prefs: SharedPrefsManager,
    private val accountManager: AccountManager
) : BaseViewModel() {

    /**
     * Sent as a pair around the config request so the UI can show and then hide a progress bar.
     */
    enum class WithdrawalEvent { SHOW_PROGRESSBAR, HIDE_PROGRESSBAR }

    /**
     * Kept so that a second initialize call while one is still running is skipped.
     */
    private var initializeJob: Job? = null

    val configLiveData: PrivateLiveData<List<ConfigWithdrawalOption>> = PrivateLiveData()

    private val eventsSource = SingleLiveEvent<WithdrawalEvent>()
    val events: LiveData<WithdrawalEvent?> get() = eventsSource

    private val balanceSource = MutableLiveData<Boolean>()
    val balance: LiveData<Boolean> get() = balanceSource

    private val mainBalanceSource = MutableLiveData<String>()
    val mainBalance: LiveData<String> get() = mainBalanceSource

    private val pendingBalanceSource = MutableLiveData<String>()
    val pendingBalance: LiveData<String> get() = pendingBalanceSource

    init {
        // The balance fetch runs whether or not the config is cached.
        fetchUserInfo()

        val config = prefs.config
        if (config != null) configLiveData.data = config.withdrawalOptions
        else initialize()
    }

    private fun fetchUserInfo() {
        launch {
            val result = repository.getAccountInfo()
            if (result is Success) {
                result.data.also {
                    mainBalanceSource.value = it.balance
                    // Stores only whether the account has a non-empty address, not the address
                    // itself.
                    accountManager.setUserAddress(it.address.isNotEmpty())

                    // Saved so getMainBalanceText can read it later.
                    prefs.mainBalance = it.balance

                    pendingBalanceSource.value = it.balance_pending

                    prefs.pendingBalance = it.balance_pending
                }
            } else if (result is Failure) {
                // On failure the state becomes ERROR and the balances stay unchanged.
                _state.value = State.ERROR
                handle(result)
            }
        }
    }

    private fun initialize() {
        if (initializeJob?.isActive == true) return
        eventsSource.value = WithdrawalEvent.SHOW_PROGRESSBAR
        initializeJob = launch {
            val result = repository.initialize()

            if (result is Success) {
                // Caching the config lets later instances read it in init and skip this request.
                prefs.saveConfig(result.data)
                configLiveData.data = result.data.withdrawalOptions
            }
            else if (result is Failure) Timber.e(result.error)
            // Sent after either Success or Failure, so the progress bar is hidden in both cases.
            eventsSource.value = WithdrawalEvent.HIDE_PROGRESSBAR
        }
    }

    fun openWithdrawalFields(index: Int) {
        // Requires the options to be loaded and index to be within the list; otherwise the call
        // throws.
        router.navigateTo(screens.withdrawalFields(configLiveData.value!![index]))
    }

    fun openWithdrawalHistory() {
        router.navigateTo(screens.withdrawalHistory())
    }

    /**
     * Requires a balance already saved in prefs, for example by a successful fetchUserInfo;
     * otherwise !! throws NullPointerException.
     */
    fun getMainBalanceText() = prefs.mainBalance!!

    fun getPendingBalanceText() = prefs.pendingBalance!!
}

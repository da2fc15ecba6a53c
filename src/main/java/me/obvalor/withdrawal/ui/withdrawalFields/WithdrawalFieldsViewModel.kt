/*
 * Backs a withdrawal form for one configured option. fetchAccount loads the main and pending
 * balances into LiveData and sharedPrefsManager. checkAddressRequired tells the view whether an
 * address must be added first. Submitting takes two steps: verifyWithdrawal sends the data and
 * adds the returned uid, then opens a confirmation screen whose confirm action calls
 * submitWithdrawal with that same map. Every request moves state to LOADING and then to DATA or
 * ERROR, and failures are passed to handle.
 */
package me.obvalor.withdrawal.ui.withdrawalFields

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.filter.ConfigWithdrawalOption
import me.obvalor.withdrawal.repository.WithdrawalRepository

class WithdrawalFieldsViewModel(
        val withdrawalField: ConfigWithdrawalOption,
        context: Context,
        private val repo: WithdrawalRepository,
        var sharedPrefsManager: SharedPrefsManager,
        private val accountManager: AccountManager
) : BaseViewModel() {

    private var addressRequiredData = MutableLiveData<Boolean>()
    val addressRequired: LiveData<Boolean> get() = addressRequiredData

    private val mainBalanceData = MutableLiveData<String>()
    val mainBalance: LiveData<String> get() = mainBalanceData

    private val pendingBalanceData = MutableLiveData<String>()
    val pendingBalance: LiveData<String> get() = pendingBalanceData

    /**
     * Receives the message from a successful submit. It is passed to the confirmation screen as
     * successLiveMessage so that screen can show it.
     */
    private val privateData = PrivateLiveData<String>()

    /**
     * Confirming submits the withdrawal; after success, the successButton goes to the history
     * screen.
     */
    private fun showConfirmation(serverData: Map<String, String>, userData: Map<String,String>, confirmImage: String?, successText: String, successButton: String, message: String){

        // The confirmation screen is given this view model's state, so it sees the LOADING, DATA
        // or ERROR changes caused by submitWithdrawal.
        val askSureModel = AskSureModel(
                title = withdrawalField.label,
                question = message,
                confirmImage = confirmImage,
                data = userData,
                onConfirm = { submitWithdrawal(serverData)},
                successText = successText,
                successButton = successButton,
                successOnClick = {mainRouter.navigateTo(screens.withdrawalHistory())},
                state = state,
                successLiveMessage = privateData)

        router.navigateTo(screens.askSure(askSureModel))
    }

    private fun submitWithdrawal(data: Map<String, String>){
        // LOADING is set synchronously before the coroutine starts, so the view reacts right away.
        _state.value = State.LOADING

        this.launch{
            when(val responseDataType = repo.submitWithdrawal(data)){
                is Success -> {
                    _state.value = State.DATA
                    // The message is published only after state has become DATA.
                    privateData.data = responseDataType.data.message
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(responseDataType)
                }
            }
        }
    }

    fun checkAddressRequired() {

        // This is true only when the option requires an address and the account has none, and
        // false otherwise.
        this.addressRequiredData.value = withdrawalField.address_required && !accountManager.getHasUserAddress()
    }

    fun navigateToAddress() {
        router.navigateTo(screens.address())
    }

    /**
     * The Job is returned so the caller can wait for the balances or cancel the request.
     */
    fun fetchAccount(): Job {
        return this.launch {
            _state.value = State.LOADING
            when (val responseDataType = repo.getAccountInfo()) {
                is Success -> {
                    _state.value = State.DATA
                    mainBalanceData.value = responseDataType.data.balance
                    // Each balance is stored in both LiveData and sharedPrefsManager, so the
                    // getters below return the last fetched values.
                    sharedPrefsManager.mainBalance = responseDataType.data.balance

                    pendingBalanceData.value = responseDataType.data.balance_pending
                    sharedPrefsManager.pendingBalance = responseDataType.data.balance_pending
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(responseDataType)
                }
            }
        }
    }

    // An unparsable or missing main balance counts as 0.0
    fun isAmountAboveMinimum(): Boolean{
        // The check is strict: "1.00" gives false and "1.01" gives true. It reads the LiveData,
        // not the prefs, so it returns false until fetchAccount has succeeded.
        return (mainBalance.value?.toDoubleOrNull() ?: 0.0) > 1.0
    }
    fun getMainBalanceValue() : String{
        // Returns whatever sharedPrefsManager last stored, not a fresh request.
        return sharedPrefsManager.mainBalance
    }

    fun getPendingBalanceValue() : String{
        return sharedPrefsManager.pendingBalance
    }

    /**
     * serverData is changed in place and later sent to submitWithdrawal, while userData is only
     * shown on the confirmation screen.
     */
    fun verifyWithdrawal(serverData: MutableMap<String, String>, userData: Map<String,String>, confirmImage: String?, successText: String, successButton: String): Job {
        return this.launch{
            _state.value = State.LOADING
            when(val responseDataType = repo.verifyWithdrawal(serverData)){
                is Success -> {
                    _state.value = State.DATA

                    // The uid is added to the caller's map, replacing any earlier "uid", so the
                    // confirm action submits the same data plus this uid.
                    serverData.putAll(mapOf("uid" to responseDataType.data.uid))

                    showConfirmation(serverData, userData, confirmImage, successText, successButton, responseDataType.data.message)
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(responseDataType)
                }
            }
        }
    }
}

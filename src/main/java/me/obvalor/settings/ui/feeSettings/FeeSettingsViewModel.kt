/*
 * Holds the fee payer code for the settings screen: it loads the account on creation, lets the
 * screen change the code in memory, and writes it to the repository on request. Both paths report
 * progress through the shared _state; loading passes failures to handle, while saving passes every
 * result.
 */
package me.obvalor.settings.ui.feeSettings

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.settings.repository.SettingsRepository

class FeeSettingsViewModel(private val repo: SettingsRepository) : BaseViewModel() {
    private val feePayer: PrivateLiveData<String> = PrivateLiveData()
    init {
        loadAccount()
    }

    private var saveJob: Job? = null

    fun loadAccount() {
        _state.value = State.LOADING
        launch {
            // A result that is neither Success nor Failure leaves the state at LOADING.
            val account = repo.getAccountInfo()
            if(account is Success) {
                _state.value = State.DATA
                feePayer.data = account.data.transaction_fee_payer
            } else if(account is Failure) {
                _state.value = State.ERROR
                handle(account)
            }
        }
    }

    fun getFeePayer(): PrivateLiveData<String> {
        return feePayer
    }

    fun savePayer(payer: String) {
        // A save that is still running is not started again
        if(saveJob?.isActive == true) return
        saveJob = launch {
            // The request body is a single-key map, for example transaction_fee_payer to "me".
            val payerResult = repo.setTransactionFeePayer(mapOf("transaction_fee_payer" to payer))
            handle(payerResult)
            if(payerResult is Success) {
                _state.value = State.DATA
            } else if(payerResult is Failure){
                _state.value = State.ERROR
            }
        }
    }

    /**
     * Changes only the in-memory value the fragment observes; nothing is stored until savePayer.
     */
    fun setPayer(payer: String) {
        feePayer.data = payer
    }

    companion object
}

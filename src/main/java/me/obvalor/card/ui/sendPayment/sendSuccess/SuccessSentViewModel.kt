/*
 * Loads account info for the post-payment screen and publishes a loading, data or error state
 * along with the fetched balance. It also exposes the cached balance and a two-step router exit.
 */
package me.obvalor.card.ui.sendPayment.sendSuccess

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success

class SuccessSentViewModel(val repository: ObvaLorRepository, private val sharedPrefs: SharedPrefsManager) : BaseViewModel() {
    private val _balance = MutableLiveData<String>()
    val balance: LiveData<String> = _balance

    fun getAccount() {
        // State is set to LOADING before the coroutine launches, so observers see it ahead of DATA
        // or ERROR.
        _state.value = State.LOADING
        launch {
            when (val result = repository.getAccountInfo()) {
                is Success -> {
                    _state.value = State.DATA
                    _balance.value = result.data.balance
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun exitFlow() {
        // Calls router.exit twice, leaving this screen and the one beneath it.
        repeat(2) {
            router.exit()
        }
    }

    fun getCachedBalance(): String {
        return sharedPrefs.mainBalance ?: ""
    }
}

/*
 * Fetches the coin for a payment request from the repository and publishes it as LiveData, moving
 * the shared state through loading to data or error. getCryptoSelected drives the fetch, passing
 * type and refId to the repository unchanged.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedCrypto

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingBaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.Success
import me.obvalor.model.RequesterCoin
import me.obvalor.model.RequestingInfo
import me.obvalor.repository.ObvaLorRepository

class RequestingSelectedCryptoViewModel(
        val refId: String,
        val type: String,
    requestingInfo: RequestingInfo,
    val repo: ObvaLorRepository
) : RequestingBaseViewModel() {

    /**
     * Keeps the current fetch so that a second call while it is still active is ignored.
     */
    private var job: Job? = null

    private val mutableCoin = MutableLiveData<RequesterCoin>()
    /**
     * Read-only view of the coin; only this class updates it.
     */
    val coin: LiveData<RequesterCoin> = mutableCoin

    fun getCryptoSelected() {
        // A request is already running
        if (job?.isActive == true) return

        job = launch {
            _state.value = State.LOADING
            val result = repo.getPayCoin(type, refId)
            if (result is Success) {
                // The state turns to DATA before the coin value is set.
                _state.value = State.DATA
                mutableCoin.value = result.data
            } else if (result is Failure) {
                // On failure the coin keeps its previous value.
                _state.value = State.ERROR
                handle(result)
            }
        }
    }
}

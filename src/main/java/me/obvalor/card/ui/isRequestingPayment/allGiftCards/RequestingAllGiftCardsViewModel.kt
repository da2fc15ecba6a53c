/*
 * Supplies the gift-card screen with the options and pending deposits of one payment request,
 * loaded from the repository by reference id. refreshPendingDeposit writes its results into
 * private MutableLiveData, which the fragment sees only as read-only LiveData, and sets the
 * inherited state to DATA or ERROR. openSelectedGiftCard passes the same refId and RequestingInfo
 * on to the selected-card screen.
 */
package me.obvalor.card.ui.isRequestingPayment.allGiftCards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingBaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.model.CoinGiftCardOption
import me.obvalor.model.PendingDeposits
import me.obvalor.model.RequestingInfo
import me.obvalor.repository.ObvaLorRepository

class RequestingAllGiftCardsViewModel(
    val refId: String,
    private val requestingInfo: RequestingInfo,
    val repo: ObvaLorRepository
) : RequestingBaseViewModel() {

    private var cardOptions: MutableLiveData<List<CoinGiftCardOption>> = MutableLiveData()
    var cardOptionsData: LiveData<List<CoinGiftCardOption>> = cardOptions
        private set
    private val pendingDeposits: MutableLiveData<List<PendingDeposits>> = MutableLiveData()
    val pendingDepositsData: LiveData<List<PendingDeposits>> = pendingDeposits
    private val pendingTitle: MutableLiveData<String> = MutableLiveData()
    val pendingTitleData: LiveData<String> = pendingTitle

    fun openSelectedGiftCard(type: String) {
        router.navigateTo(screens.requestingPaymentSelectedGiftCard(type, requestingInfo, refId))
    }

    /**
     * Returns the Job from launch, so a caller could wait for or cancel the load; the fragment
     * ignores it.
     */
    fun refreshPendingDeposit(): Job = launch {
        when (val result = repo.getPayOptions(refId)) {
            is Success -> {
                _state.value = State.DATA
                // Only entries whose option is "card" are used. If several match, each one
                // overwrites all three values and the last one wins. If none match, nothing is
                // posted, so observers get no update even though the state becomes DATA.
                result.data.filter { it.option == "card" }.forEach {
                    pendingTitle.value = it.pendingTitle
                    pendingDeposits.value = it.pendingDeposits
                    cardOptions.value = it.options
                }
            }
            is Failure -> {
                _state.value = State.ERROR
                // handle is inherited from RequestingBaseViewModel and receives the Failure after
                // the state is set.
                handle(result)
            }
        }
    }
}

/*
 * Holds the state of the payment-request flow for one reference id. On creation it sets the flow's
 * root screen and loads the requester info from the repository, moving the state from LOADING to
 * DATA or ERROR. A failed load is passed to handle. The loaded info and any deposit options
 * together give remainingAmount.
 */
package me.obvalor.card.ui.isRequestingPayment.flow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import me.obvalor.FlowViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.extensions.CombinedLiveData
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequesterInfo

class RequestingFlowViewModel(refId: String, private val obvaLorRepository: ObvaLorRepository) :
    FlowViewModel() {

    var isNotesHidden: Boolean = false

    val requestRefId = refId
    val requesterInfo = PrivateLiveData<RequesterInfo>()
    val depositOptions = MutableLiveData<DepositOptions?>(null)
    /**
     * Deposit options win when set: remaining_discounted, else requested_discounted; only with no
     * options does it fall back to the requester's remainingAmount. For example, with
     * depositOptions null and remainingAmount 50.0 the result is 50.0. A failed cast gives null
     * rather than throwing.
     */
    val remainingAmount: LiveData<Double?> = CombinedLiveData<Double?>(requesterInfo, depositOptions) { results ->
        (results[1] as? DepositOptions)?.let {
            it.remaining_discounted ?: it.requested_discounted
        } ?: (results[0] as? RequesterInfo)?.remainingAmount
    }
    val remainingAmountState = MutableLiveData<Double>()

    // Loads the requester info once when the actor starts; the channel is only used to trigger it.
    private val actorChannel = actor<Unit>(capacity = Channel.CONFLATED) {
        _state.value = State.LOADING

        // Sets requesterInfo only on success, so observers see no data after a failure.
        when(val result = obvaLorRepository.getRequesterInfo(requestRefId)) {
            is Success -> {
                _state.value = State.DATA
                requesterInfo.data = result.data
            }
            is Failure -> {
                _state.value = State.ERROR
                handle(result)
            }
        }
    }

    init {
        // Sets the root screen before the load is triggered.
        ciceroneRouter.newRootScreen(
            screens.requestingPaymentMain(refId)
        )
        actorChannel.trySend(Unit)
    }

    /**
     * Leaving the flow goes through router rather than ciceroneRouter.
     */
    override fun exit() {
        router.exit()
    }
}

/*
 * Loads the requester's details and the pay options for one payment request, identified by refId,
 * and reports progress through the inherited state. Requester info starts loading at construction
 * and stays internal. The pay options wait for it before they are published, so the navigation
 * methods, which do nothing without requester info, can act on any option shown. Navigation goes
 * through the inherited router and screens.
 */
package me.obvalor.card.ui.isRequestingPayment.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingBaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequestingInfo
import me.obvalor.repository.ObvaLorRepository

class RequestingMainViewModel(val repo: ObvaLorRepository, val refId: String) :
        RequestingBaseViewModel() {

    /**
     * Kept so that loadPayOptions can tell whether a load is already running.
     */
    private var payOptionsJob: Job? = null

    private val payOptions = MutableLiveData<List<DepositOptions>>()
    val payOptionsLiveData: LiveData<List<DepositOptions>> = payOptions

    /**
     * Set only when the requester lookup succeeds. After a failure it stays null, so every
     * navigation method does nothing.
     */
    private val requestingInfo = MutableLiveData<RequestingInfo>()
    private var requesterInfoJob: Job? = null

    init {
        loadRequesterInfo()
    }

    private fun loadRequesterInfo() {
        // The job is stored so that loadPayOptions can join it before publishing the options.
        requesterInfoJob = launch {
            val requesterInfo = repo.getRequesterInfo(refId)
            when (requesterInfo) {
                is Success -> {
                    _state.value = State.DATA
                    requestingInfo.value = RequestingInfo(
                            requesterInfo.data.requestSender,
                            requesterInfo.data.status,
                            requesterInfo.data.remainingAmount.toString()
                    )
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(requesterInfo)
                }
            }
        }
    }

    fun loadPayOptions() {
        // Calls made while a load is running are dropped. Once that job finishes, a new call loads
        // again.
        if (payOptionsJob?.isActive == true) {
            return
        }

        payOptionsJob = launch {
            // The requester lookup also writes DATA or ERROR, but the options result is written
            // after the join, so it decides the final state. For example, if the requester lookup
            // fails (ERROR) and the options succeed, the state ends as DATA with the options
            // shown.
            _state.value = State.LOADING
            val options = repo.getPayOptions(refId)
            // Choosing an option needs the request, so the options are shown once it is known.
            requesterInfoJob?.join()
            when (options) {
                is Success -> {
                    _state.value = State.DATA
                    payOptions.value = options.data
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(options)
                }
            }
        }
    }

    fun navigateToCoinPayment(data: DepositOptions?) {
        if (data != null && requestingInfo.value != null) {
            // Both the option and the requester info are needed. If either is missing, nothing
            // happens.
            router.navigateTo(screens.requestingPaymentAllCrypto(data, requestingInfo.value!!, refId))
        }
    }

    /**
     * Returns null instead of Unit while requester info is not loaded, and nothing is navigated in
     * that case.
     */
    fun navigateToGiftCards(): Unit? =
        requestingInfo.value?.let { router.navigateTo(screens.requestingPaymentAllGiftCards(it, refId)) }

    fun navigateToSelectedBalance(data: DepositOptions?) {
        if (data == null) {
            return
        }
        requestingInfo.value?.let { router.navigateTo(screens.requestingPaymentSelectedBalance(data, it)) }
    }
}

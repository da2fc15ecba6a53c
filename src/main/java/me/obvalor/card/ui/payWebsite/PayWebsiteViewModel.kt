/*
 * Sends website payment requests to the repository and turns each outcome into screen state and
 * navigation. Each request sets LOADING first. On success it sets DATA and opens the
 * requesting-payment flow with the returned uid. On failure it sets ERROR and passes the failure
 * to handle.
 */
package me.obvalor.card.ui.payWebsite

import kotlinx.coroutines.launch
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.model.WebsiteRequest

class PayWebsiteViewModel(val repo: ObvaLorRepository) : BaseViewModel() {

    fun websiteCode(code: String, amount: String, notes: String) {
        launch {
            _state.value = State.LOADING

            // Code, amount and notes go into one WebsiteRequest, and the amount stays the raw text
            // the form collected.
            when (val result = repo.websiteCode(WebsiteRequest(code, amount, notes))) {
                is Success -> {
                    _state.value = State.DATA
                    router.navigateTo(
                            screens.requestingPaymentFlow(result.data.uid)
                    )
                }

                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    /**
     * Follows the same flow as websiteCode, but the request carries only the code.
     */
    fun websiteOrder(code: String) {
        launch {
            _state.value = State.LOADING

            when (val result = repo.websiteOrder(WebsiteRequest(code))) {
                is Success -> {
                    _state.value = State.DATA
                    router.navigateTo(
                            screens.requestingPaymentFlow(result.data.uid)
                    )
                }

                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun onTabSelected(position: Int) {

    }
}

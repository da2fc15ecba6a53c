/*
 * Holds the card options, pending deposits and pending-deposit title for either the load-balance
 * or the accept-payment screen, chosen by screenType. Values passed in at construction show at
 * once. loadOptions then fetches from the repository and overwrites them from the entry whose
 * option is "card". navigateToSelectedGiftCard routes to the screen that matches screenType, and
 * does nothing for other screen types.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.CoinGiftCardOption
import me.obvalor.model.DepositOptions
import me.obvalor.model.PendingDeposits

class LoadBalanceAndAcceptPaymentAllGiftCardsViewModel(
    val screenType: ScreenTarget,
    options : List<CoinGiftCardOption>?,
    pendingList : List<PendingDeposits>?,
    pendingLabel : String?,
    private val repo: ObvaLorRepository
) : BaseViewModel() {


    private val _options = MutableLiveData<List<CoinGiftCardOption>>()
    val options: LiveData<List<CoinGiftCardOption>> = _options


    private val _pendingDeposits = MutableLiveData<List<PendingDeposits>>()
    val pendingDeposits: LiveData<List<PendingDeposits>> = _pendingDeposits

    private val _pendingLabel = MutableLiveData<String>()
    val pendingLabel: LiveData<String> = _pendingLabel


    /**
     * A null argument leaves its LiveData unset, so its observers get nothing until loadOptions
     * succeeds.
     */
    init {
        if (options != null){
            _options.value = options
        }

        if (pendingLabel != null){
            _pendingLabel.value = pendingLabel
        }

        if (pendingList != null){
            _pendingDeposits.value = pendingList
        }
    }


    fun navigateToSelectedGiftCard(type : String){
        when(screenType){
            ScreenTarget.LOAD_BALANCE_SCREEN -> router.navigateTo(screens.loadBalanceSelectedGiftCard(type))
            ScreenTarget.ACCEPT_PAYMENT_SCREEN -> router.navigateTo(screens.acceptPaymentInPersonSelectedGiftCard(type))
            else -> {}
        }

    }

    fun loadOptions(){
        // The view model is itself the coroutine scope
        launch {
            val option = when(screenType){
                ScreenTarget.LOAD_BALANCE_SCREEN -> repo.getDepositOptions()
                ScreenTarget.ACCEPT_PAYMENT_SCREEN -> repo.getAcceptPaymentOptions()
                else -> null
            }


            // Every non-null result goes to handle before the state is set below. For other screen
            // types, option is null, so neither step runs and the state does not change.
            option?.let { handle(it) }

            when(option){
                is Success -> {
                    val listResponse = option.data as List<DepositOptions>
                    // If several entries have option "card", the last one wins, because each
                    // overwrites all three values. If none match, the old values stay but the
                    // state still becomes DATA.
                    listResponse.filter { it.option == "card" }.forEach {
                        _options.value = it.options
                        _pendingDeposits.value = it.pendingDeposits
                        _pendingLabel.value = it.pendingTitle
                    }
                    _state.value = State.DATA
                }
                is Failure -> _state.value = State.ERROR
                else -> {}
            }
        }
    }

}

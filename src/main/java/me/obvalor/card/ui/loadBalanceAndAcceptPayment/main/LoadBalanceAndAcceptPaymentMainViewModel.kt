/*
 * Loads deposit options for either the accept-payment or the load-balance flow from the repository
 * and splits them into card and coin LiveData. The stored options are then used to open the
 * matching "all crypto" or "all gift cards" screen. Both loaders share one job, so a call while
 * either load is still active is ignored, and each moves _state from LOADING to DATA or ERROR.
 * Only the preview lists are exposed; options and pending deposits stay private and are read only
 * by the two navigate methods, which do nothing until a load has filled them.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.model.CoinGiftCardOption
import me.obvalor.model.DepositOptions
import me.obvalor.model.PendingDeposits
import me.obvalor.repository.ObvaLorRepository

class LoadBalanceAndAcceptPaymentMainViewModel(val repo: ObvaLorRepository,
                                               val screenType: ScreenTarget)
    : BaseViewModel() {

    /**
     * Shared by both loaders, so an active job from either one blocks the other.
     */
    private var job: Job? = null

    private val _cardPreviews = MutableLiveData<List<String>>()
    val cardPreviews: LiveData<List<String>> = _cardPreviews
    private val _coinPreviews = MutableLiveData<List<String>>()
    val coinPreviews: LiveData<List<String>> = _coinPreviews
    private val _cardOptions = MutableLiveData<List<CoinGiftCardOption>>()
    private val cardOptions: LiveData<List<CoinGiftCardOption>> = _cardOptions
    private val _coinOptions = MutableLiveData<List<CoinGiftCardOption>>()
    private val coinOptions: LiveData<List<CoinGiftCardOption>> = _coinOptions

    private val _cardPendingDeposits = MutableLiveData<List<PendingDeposits>>()
    private val _cardPendingTitle = MutableLiveData<String>()
    private val pendingCoinDeposits = MutableLiveData<List<PendingDeposits>>()
    private val pendingCoinTitle = MutableLiveData<String>()

    /**
     * Options, pending deposits and pending title are assigned together from one entry; the server
     * may leave the pending deposits and their title out.
     */
    fun navigateToAllCrypto() {
        // Returns without navigating while coin options are unloaded or empty, so the !! below
        // never sees null.
        if(coinOptions.value.isNullOrEmpty()) {
            return
        }
        // Missing pending deposits or title are passed as an empty list and an empty string.
        router.navigateTo(screens.loadBalanceAndAcceptPaymentAllCrypto(screenType, coinOptions.value!!,
                pendingCoinDeposits.value.orEmpty(), pendingCoinTitle.value.orEmpty()))
    }
    fun navigateToAllGiftCards() {
        // Same guard as for coins: no navigation until card options have been loaded and are
        // non-empty.
        if(cardOptions.value.isNullOrEmpty()) {
            return
        }
        // Unlike the coin screen, pending deposits and title are passed as they are and may be
        // null.
        router.navigateTo(screens.loadBalanceAndAcceptPaymentAllGiftCards(screenType, cardOptions.value!!,
                _cardPendingDeposits.value, _cardPendingTitle.value))
    }

    fun getAcceptPaymentOptions() {
        if(job?.isActive == true) {
            return
        }
        job = launch {
            // Here LOADING is set inside the coroutine and DATA before the LiveData are filled,
            // whereas getLoadBalanceDepositOptions sets LOADING before launching and DATA after
            // filling them.
            _state.value = State.LOADING
            val result = repo.getAcceptPaymentOptions()
            handle(result)
            when(result) {
                is Success<*> -> {
                    _state.value = State.DATA
                    // Entries are matched on their option string; any entry that is neither "card"
                    // nor "coin" is ignored. If several entries share a type, each overwrites the
                    // previous one, so with two "card" entries the card LiveData end up holding
                    // the second.
                    val options = result.data as List<DepositOptions>
                    options.filter { deposits -> deposits.option == "card" }.forEach { deposits ->
                        _cardPreviews.value = deposits.preview
                        _cardOptions.value = deposits.options
                        _cardPendingDeposits.value = deposits.pendingDeposits
                        _cardPendingTitle.value = deposits.pendingTitle
                    }
                    options.filter { deposits -> deposits.option == "coin" }.forEach { deposits ->
                        _coinPreviews.value = deposits.preview
                        _coinOptions.value = deposits.options
                        pendingCoinDeposits.value = deposits.pendingDeposits
                        pendingCoinTitle.value = deposits.pendingTitle
                    }
                }
                is Failure -> {
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun getLoadBalanceDepositOptions() {
        if(job?.isActive == true) {
            return
        }
        // LOADING is set before launch is called, so it is already in place when the coroutine
        // begins.
        _state.value = State.LOADING
        job = launch {
            val result = repo.getDepositOptions()
            handle(result)
            when(result) {
                is Success<*> -> {
                    val options = result.data as List<DepositOptions>
                    options.filter { deposits -> deposits.option == "card" }.forEach { deposits ->
                        _cardPreviews.value = deposits.preview
                        _cardOptions.value = deposits.options
                        _cardPendingDeposits.value = deposits.pendingDeposits
                        _cardPendingTitle.value = deposits.pendingTitle
                    }
                    options.filter { deposits -> deposits.option == "coin" }.forEach { deposits ->
                        _coinPreviews.value = deposits.preview
                        _coinOptions.value = deposits.options
                        pendingCoinDeposits.value = deposits.pendingDeposits
                        pendingCoinTitle.value = deposits.pendingTitle
                    }
                    // DATA is set only after all card and coin LiveData have been updated.
                    _state.value = State.DATA
                }
                is Failure ->  {
                    _state.value = State.ERROR
                }
            }
        }
    }
}

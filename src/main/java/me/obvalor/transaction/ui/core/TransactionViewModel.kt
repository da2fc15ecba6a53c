/*
 * Keeps a paged, filterable list of transactions and merges it with a loading marker, a "new
 * items" banner and a trailing loading row into one list for the UI. loadMore appends pages,
 * loadTop puts the new items reported by checkNew at the top, refresh restarts from page one, and
 * handleNewAction picks one of these from the last check's action type. loadJob lets only one of
 * loadMore or loadTop run at a time, and checkNew is skipped while either job is active. Balances
 * are read from shared preferences, which fetchAccountInfo overwrites on success.
 */
package me.obvalor.transaction.ui.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.GPBaseModel
import me.obvalor.core.HasNewModel
import me.obvalor.core.LoadingModel
import me.obvalor.core.PaginationViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.nullIfEmpty
import me.obvalor.core.preferences.SharedPreferenceLiveData
import me.obvalor.model.CheckNewResponse
import me.obvalor.model.CheckNewTransactionsRequest
import me.obvalor.model.TransactionData
import me.obvalor.transaction.repository.TransactionRepository

class TransactionViewModel(
    private val repository: TransactionRepository,
    private val sharedPrefsManager: SharedPrefsManager) :
    PaginationViewModel() {

    private var loadJob: Job? = null

    private var checkNewJob: Job? = null
    private val mainBalanceLazy = lazy { sharedPrefsManager.mainBalanceLive }
    private val pendingBalanceLazy = lazy { sharedPrefsManager.pendingBalanceLive }
    private val transactions = PrivateLiveData<List<TransactionData>>()
    private val filterParams = mutableMapOf<String, String>()
    val filterLabel = PrivateLiveData<String?>()
    private val loadingFlag = PrivateLiveData(false)
    /**
     * Lazy so that `label`, which is initialized further down, is read only when itemsLive is
     * first accessed; any change in the four sources rebuilds the whole list.
     */
    private val itemsMediatorLazy = lazy {
        MediatorLiveData<List<GPBaseModel>?>().apply {
            addSource(label) { publishItems() }
            addSource(loadingFlag) { publishItems() }
            addSource(transactions) { publishItems() }
            addSource(state) { publishItems() }
        }
    }
    private val itemsSourceLazy = lazy { itemsMediator }
    private val checkNewLive = PrivateLiveData<CheckNewResponse?>()
    /**
     * Null when there is no check response or its label is empty, which hides the banner.
     */
    private val labelLive: LiveData<String?> = Transformations.map(checkNewLive) {
        it?.label.nullIfEmpty()
    }

    /**
     * Runs after all properties above are initialized, so the first page and the balances start
     * loading as soon as the model is created.
     */
    init {
        fetchAccountInfo()
        loadMore()
    }

    val label: LiveData<String?>
        get() = labelLive

    val itemsLive: LiveData<List<GPBaseModel>?>
        get() = itemsSourceLazy.value

    val mainBalanceLive: SharedPreferenceLiveData<String>
        get() = mainBalanceLazy.value

    val pendingBalanceLive: SharedPreferenceLiveData<String>
        get() = pendingBalanceLazy.value

    private val itemsMediator: MediatorLiveData<List<GPBaseModel>?>
        get() = itemsMediatorLazy.value

    /**
     * Replaces the filters entirely rather than merging them, then reloads from page one.
     */
    fun replaceFilterParams(params: Map<String, String>) {
        filterParams.clear()
        filterParams.putAll(params)
        refresh()
    }

    private fun clearAndRefresh() {
        filterParams.clear()
        refresh()
    }

    /**
     * The top slot shows either the loader or the banner, never both. For example, with loading
     * true and label "3 new", the list is a LoadingModel, then the transactions, then another
     * LoadingModel if state is LOADING.
     */
    private fun publishItems() {
        val isLoading = loadingFlag.value ?: false
        val label = label.value
        val items = mutableListOf<GPBaseModel>()
        when {
            isLoading -> items.add(LoadingModel())
            !label.isNullOrEmpty() -> items.add(HasNewModel(label))
        }
        items.addAll(transactions.value ?: emptyList())
        if (state.value == State.LOADING) {
            items.add(LoadingModel())
        }
        itemsMediator.value = items
    }

    private fun fetchAccountInfo() {
        launch {
            when (val result = repository.fetchAccountInfo()) {
                is Success -> {
                    sharedPrefsManager.mainBalance = result.data.balance
                    sharedPrefsManager.pendingBalance = result.data.balance_pending
                }
                is Failure -> {
                    handle(result)
                }
            }
        }
    }

    /**
     * Returns silently unless there is a first transaction and a reported count. For example, with
     * count 3 and first id "120", page 1 of 3 items after id 120 is requested and put in front of
     * the current list.
     */
    private fun loadTop() {
        if (loadJob?.isActive == true) return
        val id = transactions.value?.firstOrNull()?.txnId ?: return
        val count = checkNewLive.value?.count ?: return
        loadJob = launch {
            update(loadingFlag) { true }
            // Works on a copy so that id and the page keys do not leak into the filters used by
            // loadMore.
            val params = filterParams.toMutableMap()
            params["id"] = id
            params["perPage"] = count.toString()
            params["pageIndex"] = "1"
            when (val result = repository.transaction(params)) {
                is Success -> {
                    // Clearing the response removes the banner, since label maps from it.
                    update(checkNewLive) { null }
                    val pagination = result.data
                    update(transactions) { (pagination.data ?: emptyList()) + (it ?: emptyList()) }
                    when {
                        pagination.total == 0 -> _state.value = State.EMPTY
                        pagination.total > 0 -> _state.value = State.DATA
                    }
                    isPagingStopped = pagination.paginationStopped()
                }
                is Failure -> {
                    handle(result)
                }
            }
            // Reset on failure too.
            update(loadingFlag) { false }
        }
    }

    fun loadMore() {
        if (loadJob?.isActive == true) return
        loadJob = launch {
            // The page keys are written into the shared filters, so they stay there until the
            // filters are replaced or cleared.
            filterParams.putAll(mapOf(PAGE_INDEX to page.toString(), PER_PAGE to perPage.toString()))
            _state.value = State.LOADING
            when (val result = repository.transaction(filterParams)) {
                is Success -> {
                    // The page advances only on success, so a failed page is requested again with
                    // the same index.
                    page++
                    val pagination = result.data
                    filterLabel.data = pagination.filterLabel
                    update(transactions) { (it ?: emptyList()) + (pagination.data ?: emptyList()) }
                    when {
                        pagination.total == 0 -> _state.value = State.EMPTY
                        pagination.total > 0 -> _state.value = State.DATA
                    }
                    isPagingStopped = pagination.paginationStopped()
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun checkNew() {
        if (loadJob?.isActive == true || checkNewJob?.isActive == true) return
        checkNewJob = launch {
            // Falls back to 0 when the list is empty or the first id is not numeric.
            val fTxnId = transactions.value?.firstOrNull()?.txnId?.toIntOrNull() ?: 0
            val request = CheckNewTransactionsRequest(
                type = filterParams["type"] ?: "",
                status = filterParams["status"] ?: "",
                id = fTxnId
            )
            // Failures are ignored and the previous response, and so the banner, is kept.
            when (val result = repository.checkNewTransactions(request)) {
                is Success -> {
                    checkNewLive.data = result.data
                }
                else -> {}
            }
        }
    }

    fun refresh() {
        // Cancelling first stops an earlier request from appending to the emptied list, and a
        // cancelled job is no longer active, so loadMore below is not blocked; the flag is reset
        // here because a cancelled loadTop may never reach its own reset.
        loadJob?.cancel()
        update(loadingFlag) { false }
        page = 1
        update(transactions) { emptyList() }
        checkNewLive.data = null
        loadMore()
    }

    /**
     * RESET also drops the filters, while a null or other action type does nothing.
     */
    fun handleNewAction() {
        when (checkNewLive.value?.actionType) {
            CheckNewResponse.ActionType.ADD -> loadTop()
            CheckNewResponse.ActionType.REFRESH -> refresh()
            CheckNewResponse.ActionType.RESET -> clearAndRefresh()
            else -> {}
        }
    }
}

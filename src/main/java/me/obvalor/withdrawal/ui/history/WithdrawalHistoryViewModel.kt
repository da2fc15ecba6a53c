/*
 * Loads withdrawal history page by page from the repository and appends each page to the inherited
 * listAll before publishing it through items. uiState and the progress events report loading,
 * data, empty and error states. loadMore and cancelPending share loadJob, so a call made while
 * that job is active is dropped. replaceQuery empties the list, swaps the query and refreshes.
 */
package me.obvalor.withdrawal.ui.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SearchBaseEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.swipe.SwipeViewModel
import me.obvalor.withdrawal.repository.WithdrawalRepository

class WithdrawalHistoryViewModel(private val repository: WithdrawalRepository) : SwipeViewModel() {

    /**
     * Passed to withdrawalHistory on each call. Every loadMore overwrites its page and per-page
     * entries, for example the page entry becomes "3" when page is 3.
     */
    var queryParams: MutableMap<String, String> = mutableMapOf()
        private set

    private var loadJob: Job? = null
    val filterLabelData = PrivateLiveData<String?>()

    enum class ViewState {
        LOADING, DATA, WITHDRAWAL_ERROR, EMPTY, PENDING_CANCELED
    }

    private val mutableState = MutableLiveData<ViewState>()
    /**
     * The [LiveData] that represents ui state.
     */
    val uiState: LiveData<ViewState> = mutableState

    init {
        // The first page is requested as soon as the view model is created.
        loadMore()
    }

    fun cancelPending(id: String) {
        if (loadJob?.isActive == true) return
        mutableState.value = ViewState.LOADING
        loadJob = launch {
            val result = repository.cancelPending(mapOf("txn_id" to id))
            if (result is Success) {
                mutableState.value = ViewState.PENDING_CANCELED
            } else if (result is Failure) {
                mutableState.value = ViewState.WITHDRAWAL_ERROR
                handle(result)
            }
        }
    }

    override fun deleteQuery(list: List<String?>) {
        // This job is not stored in loadJob, so it can run alongside a load or a cancel.
        launch {
            repository.withdrawalDelete(list.filterNotNull())
        }
    }

    override fun loadMore() {
        if (loadJob?.isActive == true) return
        loadJob = launch {
            mutableState.value = ViewState.LOADING
            _events.value = SearchBaseEvent.SHOW_PROGRESS
            queryParams.putAll(
                mapOf(
                    PAGE_INDEX to page.toString(),
                    PER_PAGE to perPage.toString()
                )
            )
            val queryResult = repository.withdrawalHistory(queryParams)
            if (queryResult is Success) {
                _events.value = SearchBaseEvent.HIDE_PROGRESS
                // The page advances only on success, so after a failure the same page is requested
                // again.
                page += 1
                val data = queryResult.data
                mutableState.value = ViewState.DATA
                listAll.addAll(data.data ?: emptyList())
                deleteTempItemsFromAll()
                items.data = listAll
                filterLabelData.data = data.filterLabel
                isPagingStopped = data.paginationStopped()
                // A total of zero replaces DATA with EMPTY after the list has been published.
                if (data.total == 0) {
                    mutableState.value = ViewState.EMPTY
                }
            } else if (queryResult is Failure) {
                _events.value = SearchBaseEvent.HIDE_PROGRESS
                mutableState.value = ViewState.WITHDRAWAL_ERROR
                handle(queryResult)
            }
        }
    }

    /**
     * Replace the [queryParams] with new query.
     */
    fun replaceQuery(body: MutableMap<String, String>) {
        changeEditMode(false)
        items.data = null
        queryParams.clear()
        // The caller's map becomes the live one, so later loadMore calls add page keys to it.
        queryParams = body
        refresh()
    }
}

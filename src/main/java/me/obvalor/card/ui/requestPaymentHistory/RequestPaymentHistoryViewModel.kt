/*
 * Loads payment request history page by page from the repository into the shared swipe list. It
 * publishes loading/data/error state, progress events and the filter label. queryParams carries
 * the filter keys plus paging keys, and loadMore rewrites the paging keys before each request.
 * applyFilter swaps in a new query map and resets the list before refreshing.
 */
package me.obvalor.card.ui.requestPaymentHistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.SearchBaseEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.swipe.SwipeViewModel
import me.obvalor.model.RequestPaymentHistoryData
import me.obvalor.repository.ObvaLorRepository

class RequestPaymentHistoryViewModel(private val repository: ObvaLorRepository) :
    SwipeViewModel() {

    /**
     * Holds the running load so overlapping loadMore calls are dropped rather than queued.
     */
    private var job: Job? = null
    var queryParams: MutableMap<String, String> = mutableMapOf()
        private set

    private val filterLabelEvent = MutableLiveData<String>()
    val filterLabelLive: LiveData<String?> = filterLabelEvent

    /**
     * The first page is requested as soon as the view model is constructed, before any fragment
     * observes it.
     */
    init {
        loadMore()
    }

    /**
     * Null ids are dropped, so only non-null ids reach requestDelete.
     */
    override fun deleteQuery(list: List<String?>) {
        launch { repository.requestDelete(list.filterNotNull()) }
    }

    override fun loadMore() {
        if (job?.isActive == true) return

        job = launch {
            // Paging keys overwrite any earlier values while filter keys stay. For page 2 and
            // perPage 20, PAGE_INDEX becomes "2" and PER_PAGE becomes "20" beside status and type.
            queryParams.putAll(
                mapOf(
                    PAGE_INDEX to page.toString(),
                    PER_PAGE to perPage.toString()
                )
            )

            _state.value = State.LOADING
            _events.value = SearchBaseEvent.SHOW_PROGRESS
            when (val result = repository.paymentRequestHistory(queryParams)) {
                is Success -> {
                    _events.value = SearchBaseEvent.HIDE_PROGRESS
                    // The page advances only on success, so after a failure the next call asks for
                    // the same page again.
                    page++
                    _state.value = State.DATA
                    val filterData = result.data
                    filterLabelEvent.value = filterData.filterLabel
                    // New rows are appended to listAll, and a null data list appends nothing.
                    listAll.addAll(filterData.data ?: emptyList())
                    deleteTempItemsFromAll()
                    items.data = listAll
                    isPagingStopped = filterData.paginationStopped()
                }
                is Failure -> {
                    _events.value = SearchBaseEvent.HIDE_PROGRESS
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    /**
     * The passed map becomes queryParams itself, not a copy, so later loads write paging keys into
     * the caller's map.
     */
    fun applyFilter(body: MutableMap<String, String>) {
        changeEditMode(false)
        // The displayed list is cleared before the new query is installed, so rows from the old
        // filter are not shown.
        items.data = null
        queryParams.clear()
        queryParams = body
        refresh()
    }

    fun openDetail(data: RequestPaymentHistoryData) {
        router.navigateTo(screens.requestDetailed(data))
    }
}

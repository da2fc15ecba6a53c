/*
 * Pages notifications of one type from the repository, polls for newer ones, and merges the loaded
 * items with the shared selection, hiding and edit state kept by the parent NotificationsViewModel
 * into one display list. loadMore appends pages and drives state. checkNew stores a server hint,
 * which label exposes and handleNewResponse acts on by refreshing from page one or by prepending
 * newer items through loadTop. loadTop and loadMore share loadJob, so only one fetch runs at a
 * time, and checkNew waits for it.
 */
package me.obvalor.notifications.ui.notificationList

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.GPBaseModel
import me.obvalor.core.HasNewModel
import me.obvalor.core.LoadingModel
import me.obvalor.core.PaginationViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.extensions.CombinedLiveData
import me.obvalor.core.extensions.Mark
import me.obvalor.core.nullIfEmpty
import me.obvalor.messaging.NotificationRepository
import me.obvalor.model.CheckNewNotificationsRequest
import me.obvalor.model.CheckNewResponse
import me.obvalor.model.NotificationData
import me.obvalor.notifications.ui.core.NotificationsViewModel

class NotificationsListViewModel(
    private val notificationsViewModel: NotificationsViewModel,
    private val repo: NotificationRepository,
    private val type: String
) : PaginationViewModel() {

    /**
     * loadTop and loadMore both return early while this job is active; refresh cancels it so its
     * own loadMore is not skipped.
     */
    private var loadJob: Job? = null
    private var checkJob: Job? = null

    private val notificationsData = PrivateLiveData<List<NotificationData>>()
    private val refreshing = PrivateLiveData(false)

    /**
     * lazy is required because label is declared below this property, so eager initialization
     * would pass a null label source to CombinedLiveData.
     */
    val combinedItems: LiveData<List<GPBaseModel>> by lazy {
        CombinedLiveData<List<GPBaseModel>>(notificationsData, notificationsViewModel.pendingMark, notificationsViewModel.selectedIds, notificationsViewModel.undoIds, notificationsViewModel.hiddenIds, notificationsViewModel.isEditMode, label, refreshing, state, notificationsViewModel.deletingIds) {
            // Each index matches the position of its source in the constructor call above, so
            // reordering the sources means updating these indexes too.
            val items = it[0] as? List<NotificationData> ?: emptyList()
            val marks = it[1] as? Mark<Int> ?: emptySet()
            val selectedIds = it[2] as? Set<Int> ?: emptySet()
            val undoIds = it[3] as? Set<Int> ?: emptySet()
            val hiddenIds = it[4] as? Set<Int> ?: emptySet()
            val isEditModeOn = it[5] as? Boolean ?: false
            val newLabel = it[6] as? String
            val refreshing = it[7] as? Boolean ?: false
            val state = it[8] as? State ?: State.LOADING
            val deletingIds =it[9] as? Set<Int> ?: emptySet()
            val notificationsList = mutableListOf<GPBaseModel>()

            // While refreshing, a loading row sits at the top and the new-items label is hidden;
            // otherwise the label row appears only for a non-empty label.
            if (refreshing) {
                notificationsList.add(LoadingModel())
            } else {
                if (!newLabel.isNullOrEmpty()) {
                    notificationsList.add(HasNewModel(newLabel))
                }
            }

            // Hidden and undo items are dropped; marked stays null outside edit mode, so no
            // checkboxes show.
            val tmpList = items.filterNot {
                hiddenIds.contains(it.id) || undoIds.contains(it.id)
            }.map {
                it.copy(
                    marked = if (isEditModeOn) marks.contains(it.id) else null,
                    seen = when {
                         // Selection is checked first, so an id that is both selected and deleting
                         // shows as seen.
                         selectedIds.contains(it.id) -> true
                        deletingIds.contains(it.id) -> false
                        else -> it.seen
                    }
                )
            }

            notificationsList.addAll(tmpList)

            // A trailing loading row marks the next page being fetched.
            if (state == State.LOADING) notificationsList.add(LoadingModel())

            return@CombinedLiveData notificationsList
        }
    }

    private val checkNewResponse = PrivateLiveData<CheckNewResponse?>()

    val label = checkNewResponse.map {
        it?.label.nullIfEmpty()
    }

    init {
        loadMore()
    }

    private fun loadTop() {
        if (loadJob?.isActive == true) return

        // Needs both the newest loaded id and the count from the last checkNew; without either it
        // does nothing.
        val id = notificationsData.value?.firstOrNull()?.id ?: return
        val perPage = checkNewResponse.value?.count ?: return

        loadJob = launch {
            update(refreshing) { true }

            val query = mapOf(
                "id" to id.toString(),
                PAGE_INDEX to "1",
                TYPE to type,
                PER_PAGE to perPage.toString()
            )
            val response = repo.fetchNotifications(query)
            // On success the hint is cleared, which empties label, and the fetched items go before
            // the existing ones; on failure only refreshing is reset.
            if (response is Success) {
                update(checkNewResponse) { null }
                val model = response.data
                update(notificationsData) { (model.data.orEmpty() + (it ?: emptyList())) }
            }
            update(refreshing) { false }
        }
    }

    fun loadMore() {
        if (loadJob?.isActive == true) return
        loadJob = launch {
            _state.value = State.LOADING
            val query = mapOf(
                PAGE_INDEX to "$page",
                TYPE to type,
                PER_PAGE to "$perPage",
            )
            val response = repo.fetchNotifications(query)
            if (response is Success) {
                // The page advances only on success, so a failed page is requested again with the
                // same number.
                page++
                val model = response.data
                _state.value = State.DATA
                update(notificationsData) { (it ?: emptyList()) + (model.data.orEmpty()) }

                // A total of 0 overrides the DATA state just set with EMPTY.
                if (model.total == 0) _state.value = State.EMPTY

                isPagingStopped = model.paginationStopped()

            } else if (response is Failure) {
                _state.value = State.ERROR
                handle(response)
            }

        }
    }

    fun checkNew() {
        if (loadJob?.isActive == true) return
        if (checkJob?.isActive == true) return
        checkJob = launch {
            // With nothing loaded yet, id 0 is sent.
            val id = notificationsData.value?.firstOrNull()?.id ?: 0
            val request = CheckNewNotificationsRequest(type, id)
            val response = repo.checkNew(request)
            if (response is Success) {

                // The stored response feeds label and is what handleNewResponse later reads.
                checkNewResponse.data = response.data

            }
        }
    }

    private fun reload() {
        refresh()
    }

    fun refresh() {
        // Page reset and cleared list mean loadMore starts again from page one with no stale
        // items.
        loadJob?.cancel()
        page = 1
        update(notificationsData) { emptyList() }
        update(checkNewResponse) { null }
        loadMore()
    }

    fun handleNewResponse() {
        checkNewResponse.value?.actionType?.let {
            when (it) {
                CheckNewResponse.ActionType.REFRESH -> {
                    refresh()
                }
                CheckNewResponse.ActionType.RESET -> {
                    // reload only calls refresh, so RESET and REFRESH behave the same.
                    reload()
                }
                CheckNewResponse.ActionType.ADD -> {
                    loadTop()
                }
            }
        }
    }


    fun submitIds() {
        // Sends the ids of every loaded item, including hidden and undo ones, to the parent.
        val ids = notificationsData.value?.map { it.id } ?: return
        notificationsViewModel.addPendingIds(ids)
    }
}

package me.obvalor.notifications.ui.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.extensions.Mark
import me.obvalor.core.extensions.orEmpty
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.messaging.NotificationRepository
import me.obvalor.model.NotificationData

class NotificationsViewModel(
    private val repo: NotificationRepository,
) : BaseViewModel() {

    val notificationTypes = PrivateLiveData<List<DynamicLabel>>()

    val sectionStatesSource = MutableLiveData<Map<String, Boolean>>()
    val sectionStates: LiveData<Map<String, Boolean>> get() = sectionStatesSource

    private var loadJob: Job? = null

    private val selectedIdsSource = MutableLiveData<Set<Int>>()
    val selectedIds: LiveData<Set<Int>> = selectedIdsSource
        .map {
            // The map only runs while selectedIds has an active observer, so the read request
            // fires once per emission of a non-empty set and never while unobserved.
            if (it.isNullOrEmpty().not()) {
                launch {
                    repo.readNotifications(it)
                }
            }
            it
        }

    private val deletingIdsSource = MutableLiveData<Set<Int>>()
    val deletingIds: LiveData<Set<Int>> = deletingIdsSource
        .map { ids ->
            if (ids.isNullOrEmpty().not()) {
                launch {
                    repo.markNotificationsUnread(ids)
                    // Marked-unread ids leave the selected set. An emptied selection triggers no
                    // read request, because that map ignores empty sets.
                    selectedIdsSource.value = selectedIdsSource.value.orEmpty() - ids
                }
            }
            ids
        }

    private val undoIdsSource = MutableLiveData<Set<Int>>()
    val undoIds: LiveData<Set<Int>> = undoIdsSource.distinctUntilChanged()

    private val hiddenIdsSource = MutableLiveData<Set<Int>>()
    /**
     * Deduplicating before the map stops an identical hidden set from issuing a second delete
     * request.
     */
    val hiddenIds: LiveData<Set<Int>> = hiddenIdsSource
        .distinctUntilChanged()
        .map {
            if (it.isNullOrEmpty().not()) {
                launch {
                    repo.deleteNotifications(it)
                }
            }
            it
        }

    val filterType = PrivateLiveData<String>()
    private val filterTypeSource = MutableLiveData<String>()
    val filterTypeLive: LiveData<String> = filterTypeSource.distinctUntilChanged()

    val isEditMode = PrivateLiveData(false)

    val pendingMark = PrivateLiveData(Mark<Int>())

    init {
        loadNotificationTypes()
    }

    private fun removeNotification(notification: NotificationData) {
        markPending(notification.id)

        resetSelection()
    }

    private fun markPending(id: Int) {
        clearPending()

        addPending(id)
    }

    fun resetDeleting() {
        deletingIdsSource.value = deletingIdsSource.value.orEmpty() + pendingMark.value.orEmpty()

        pendingMark.data = Mark()
        changeEditMode(false)
    }

    fun openNotification(notification: NotificationData) {
        router.navigateTo(screens.notificationDetail(notification))
        removeNotification(notification)
    }

    fun onNotificationSelected(notification: NotificationData) {
        markPending(notification.id)
        // Seen notifications go to the deleting set and are marked unread. Unseen ones go to the
        // selected set and are marked read.
        if (notification.seen)
            resetDeleting()
        else
            resetSelection()
    }

    fun setFilterType(type: String) {
        filterType.data = type
    }

    fun changeEditMode(value: Boolean? = null) {
        // Null toggles the mode, and a null current value counts as false.
        update(isEditMode) { value ?: !(it ?: false) }
    }

    fun deleteUndo() {
        undoIdsSource.value = emptySet()
    }

    fun deleteNotification(notification: NotificationData) {
        clearPending()
        addPending(notification.id)
        commitPending()
    }

    fun clearUndo(clearWillDelete: Boolean = true) {
        // Ids moved into the hidden set are sent for deletion, so undo can no longer restore them.
        hiddenIdsSource.value = hiddenIdsSource.value.orEmpty() + (undoIds.value ?: emptySet())
        if (clearWillDelete) {
            undoIdsSource.value = emptySet()
        }
    }

    // Emits the current filter once, then resets so the same value can be emitted again
    fun emitFilter() {
        filterTypeSource.value = filterType.value
        filterTypeSource.value = null
    }

    fun clearPending() {
        update(pendingMark) {
            it.orEmpty().apply { clear() }
        }
    }

    fun addPending(id: Int) {
        update(pendingMark) {
            it.orEmpty().apply { markUn(id) }
        }
    }

    fun addPendingIds(notificationIds: Collection<Int>) {
        update(pendingMark) {
            it.orEmpty().apply { markUnAll(notificationIds) }
        }
    }

    fun commitPending() {
        // The previous undo batch is flushed into the hidden set first. The undo set is left alone
        // because the next lines overwrite it.
        clearUndo(false)
        pendingMark.data?.let {
            undoIdsSource.value = it
            pendingMark.data = Mark()
            changeEditMode(false)
        }
    }

    private fun loadNotificationTypes() {
        // Skips a second fetch while one is still running.
        if (loadJob?.isActive == true) return

        // Loading is reported before the launch, so observers never see stale data or error states
        // during the fetch.
        _state.value = State.LOADING
        loadJob = launch {
            when (val result = repo.fetchNotificationType()) {
                is Success -> {
                    _state.value = State.DATA
                    this@NotificationsViewModel.notificationTypes.data =
                        result.data.type
                }

                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun resetSelection() {
        selectedIdsSource.value = selectedIdsSource.value.orEmpty() + pendingMark.value.orEmpty()

        pendingMark.data = Mark()
        changeEditMode(false)
    }
}

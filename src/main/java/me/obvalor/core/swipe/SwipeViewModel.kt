/*
 * Keeps a swipe list with an undoable, deferred delete. addToDelete snapshots listAll into
 * tempList, removes the chosen items, republishes the list and raises timerShow. deleteUndo
 * restores the snapshot, while deleteFinally or the next addToDelete sends the pending ids to
 * deleteQuery. Subclasses supply loadMore and deleteQuery.
 */
package me.obvalor.core.swipe

import me.obvalor.core.PaginationViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.SwipeModel

abstract class SwipeViewModel : PaginationViewModel() {

    // public variables
    val isEditMode = PrivateLiveData<Boolean>(false)
    val items = PrivateLiveData<List<SwipeModel>>()
    /**
     * Copy of listAll taken before the latest removal; deleteUndo copies it back.
     */
    var tempList = arrayListOf<SwipeModel>()
    /**
     * Items hidden from the list but not yet passed to deleteQuery.
     */
    var listToDelete = arrayListOf<SwipeModel>()
    var timerShow = SingleLiveEvent<Boolean>()
    var deleteItems = SingleLiveEvent<List<SwipeModel>>()

    protected var listAll = arrayListOf<SwipeModel>()
    var isMarkAll = false


    // region abstract
    abstract fun loadMore()

    abstract fun deleteQuery(list: List<String?>)
    // endregion abstract

    // region delete
    private fun delete() {
        val list = mutableListOf<String?>()
        listToDelete.forEach {
            list.add(it.swipeId)
        }
        // Skips deleteQuery when nothing is pending; null ids are still included.
        if (list.isNotEmpty()) {
            deleteQuery(list)
        }
        listToDelete.clear()
    }


    fun deleteFinally() {
        timerShow.value = false
        delete()
    }

    fun deleteUndo() {
        timerShow.value = false
        listToDelete.clear()
        for (item in tempList) {
            item.marked = false
        }
        restoreAllList()
    }

    fun deleteMarkedItems() {
        val list = listAll.filter { it.marked }
        if (list.isNotEmpty()) {
            addToDelete(list)
        }
        changeEditMode()
    }
    //endregion delete

    //region list actions
    private fun restoreAllList() {
        listAll.clear()
        tempList.forEach { listAll.add(it) }
        tempList.clear()

        items.data = listAll
    }

    fun refresh() {
        page = 1
        items.data = null

        listAll.clear()
        loadMore()
    }

    fun addToDelete(list: List<SwipeModel>, withSwipe: Boolean = false) {
        tempList.clear()
        listAll.forEach { tempList.add(it) }
        // Commits the earlier batch first, so only the latest removal can be undone: swipe A, then
        // B, and A goes to deleteQuery while undo brings back only B.
        if (listToDelete.isNotEmpty())
            delete()
        list.forEach {
            listToDelete.add(it)
            if (listAll.contains(it))
                listAll.remove(it)
        }
        items.data = listAll
        timerShow.value = true
    }

    fun markItem(item: SwipeModel) {
        // Flips the mark of the first item with a matching swipeId; a missing item or null mark is
        // skipped.
        listAll.firstOrNull { it.swipeId == item.swipeId }?.marked?.let {
            listAll.first { it.swipeId == item.swipeId }.marked = !it
        }
        items.data = listAll
    }

    fun deleteTempItemsFromAll() {
        listToDelete.forEach {
            if (listAll.contains(it))
                listAll.remove(it)
        }
    }
    //endregion list actions

    //region mark all actions

    fun changeEditMode(value: Boolean? = null) {
        // Without an argument, toggles the mode, treating null as false.
        update(isEditMode) { value ?: !(it ?: false) }

        if (isEditMode.value == false)
            changeMarkAll(false)
    }

    fun changeMarkAll(marked: Boolean? = null) {
        // Null toggles the flag; otherwise it is set as given.
        isMarkAll = marked ?: !isMarkAll
        listAll.forEach { it.marked = isMarkAll }
        items.data = listAll
    }
    // endregion mark all actions
}

/*
 * Base view model for paging that holds a stop flag, a page counter starting at 1, a page size of
 * 10 by default, parameter key names and progress events.
 */
package me.obvalor.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

abstract class PaginationViewModel : BaseViewModel() {

    var isPagingStopped = false

    protected open val perPage: Int = 10

    protected val PAGE_INDEX = "pageIndex"
    protected val TYPE = "type"
    protected val PER_PAGE = "perPage"

    protected var page: Int = 1

    protected val _events = MutableLiveData<SearchBaseEvent>()
    val events: LiveData<SearchBaseEvent> = _events
}

/*
 * Holds one page of items along with its paging counters.
 */
package me.obvalor.model

class PaginationModel<T>(
    val data: List<T>,
    val currentIndex: Int,
    val lastIndex: Int,
    val perPage: Int,
    val total: Int
){
    /**
     * True only on the last page, for example when currentIndex is 3 and lastIndex is 3.
     */
    fun paginationStopped() = currentIndex == lastIndex
}

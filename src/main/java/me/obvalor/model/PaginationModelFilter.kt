/*
 * Has the same page shape and stop check as PaginationModel, plus an optional filter label.
 */
package me.obvalor.model

import com.squareup.moshi.Json

class PaginationModelFilter<T>(
    val data: List<T>,
    val currentIndex: Int,
    val lastIndex: Int,
    val perPage: Int,
    val total: Int,
    @Json(name = "filter_label")
    val filterLabel: String? = null
) {
    fun paginationStopped() = currentIndex == lastIndex
}

/*
 * Holds the list of image ids read from the JSON key image_id.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class Images(
    @Json(name = "image_id")
    val imageIds: List<String>
)

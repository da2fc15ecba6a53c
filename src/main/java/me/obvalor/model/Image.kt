/*
 * Wraps one image identifier, read from the JSON key image_id.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class Image(@Json(name = "image_id") val image_id: String)

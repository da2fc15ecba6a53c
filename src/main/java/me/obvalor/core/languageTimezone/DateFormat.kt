/*
 * Holds display text plus short and long date formats, with Moshi mapping the snake_case JSON keys
 * onto the two format fields.
 */
package me.obvalor.core.languageTimezone

import com.squareup.moshi.Json

data class DateFormat(
    val display: String,
    @Json(name = "short_dateformat") val shortDateFormat: String,
    @Json(name = "long_dateformat") val longDateFormat: String,
)

/*
 * A FAQ entry whose is_open JSON key maps to isOpen.
 */
package me.obvalor.core.filter

import com.squareup.moshi.Json

data class ContentFaqDetail(
        val question: String,
        val answer: String,
        @Json(name = "is_open")
        val isOpen: Boolean
)

/*
 * Moshi reads "message_duration" into duration.
 */
package me.obvalor.core.domain

import com.squareup.moshi.Json
import kotlin.jvm.Transient

/**
 * type is excluded from JSON, so parsed responses hold ERROR until reassigned.
 */
data class MessageResponse(
        val message: String,
        val uid: String? = "",
        val url: String? = "",
        @Json(name = "message_duration") val duration: Int? = null,
        @Transient var type: MessageType? = MessageType.ERROR
)

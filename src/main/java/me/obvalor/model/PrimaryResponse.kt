/*
 * Message response whose extra fields default to an empty string or 0, with wait_time and
 * verify_token as their JSON keys.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class PrimaryResponse(
    val message: String,
    val countdown: String = "",
    @Json(name = "wait_time")
    val waitTime: Int = 0,
    @Json(name = "verify_token")
    val verifyToken: String = ""
)

/*
 * Moshi maps the snake_case keys wait_time and verify_token onto these properties.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class AddContact(
    val message: String,
    val countdown: String,
    @Json(name = "wait_time") val waitTime: Int,
    @Json(name = "verify_token") val verifyToken: String
)

package me.obvalor.model

import com.squareup.moshi.Json

/**
 * The answer to a sign-up or password-reset start: the texts of the code screen, the token the
 * code is checked against and the wait before a resend.
 */
data class RegisterResponse(
    val title: String = "",
    val label: String = "",
    @Json(name = "verify_token") val verifyToken: String? = null,
    val countdown: String = "",
    val notes: String = "",
    @Json(name = "wait_time") val waitTime: Int? = null
)

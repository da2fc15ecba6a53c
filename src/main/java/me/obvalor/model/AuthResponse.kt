/*
 * Every field defaults to an empty string when it is left out at construction.
 */
package me.obvalor.model

data class AuthResponse(
    val token: String = "",
    val message: String = "",
    val member_uid: String = "",
    val password_token: String = ""
)

package me.obvalor.model

/**
 * A payment request to one contact: only one of username, phone and email is set.
 */
data class RequestRequest(
    val amount: String,
    val notes: String,
    val username: String? = null,
    val phone: String? = null,
    val email: String? = null
)

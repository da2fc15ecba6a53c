package me.obvalor.model

/**
 * The checked send: the receiver fields are filled in by the caller from what was entered.
 */
data class SendPaymentResult(
    val message: String? = null,
    var email: String? = null,
    var username: String? = null,
    var phone: String? = null,
    val amount: String,
    val notes: String = "",
    val uid: String
)

/*
 * Reply to a payment verification, holding a message and the huid string.
 */
package me.obvalor.model

data class PayVerifyResponse(
    val message: String,
    val huid: String,
)

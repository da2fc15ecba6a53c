/*
 * Response to adding a payment link, holding a message and the link itself.
 */
package me.obvalor.model

data class PaymentLinkAdd(
    val message: String,
    val payment_link: String,
)

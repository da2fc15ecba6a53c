/*
 * One entry of a payment-link list, holding the link and its code.
 */
package me.obvalor.model

data class PaymentLinksList(
    val payment_link: String,
    val code: String
)

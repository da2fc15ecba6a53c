/*
 * Pairs an order id with an email that is nullable and can be reassigned.
 */
package me.obvalor.model

data class AcceptPaymentSubmitCoin(
    var email: String?,
    val order_id: Int,
)

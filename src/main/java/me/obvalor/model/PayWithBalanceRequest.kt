/*
 * Request to pay an amount from balance, where huid is optional and defaults to null.
 */
package me.obvalor.model

data class PayWithBalanceRequest(
    val uid: String,
    val amount: Double,
    val huid: String? = null
)

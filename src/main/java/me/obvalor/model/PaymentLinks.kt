/*
 * Response model that holds only a single message string.
 */
package me.obvalor.model

data class PaymentLinks(
    val message: String
)

/*
 * Holds just one message string.
 */
package me.obvalor.model

data class RequestPayment(val message: String)

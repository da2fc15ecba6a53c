/*
 * Request body naming the transaction type, status and id to check.
 */
package me.obvalor.model

data class CheckNewTransactionsRequest(val type: String, val status: String, val id: Int)

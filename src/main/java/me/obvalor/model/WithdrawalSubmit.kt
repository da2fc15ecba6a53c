/*
 * Holds the server's answer to a withdrawal submit: a single message.
 */
package me.obvalor.model

data class WithdrawalSubmit(val message: String)

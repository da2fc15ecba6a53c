/*
 * Holds an identifier string and a message string as one immutable value.
 */
package me.obvalor.model

data class WithdrawalVerify(
    val uid:String,
    val message: String
)

/*
 * Exception whose message is the reason a withdrawal failed.
 */
package me.obvalor.withdrawal.exception

class WithdrawalException(reason: String) : Exception(reason)

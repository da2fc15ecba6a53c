/*
 * Carries a single message string as a subtype of WithdrawalItem.
 */
package me.obvalor.core.filter

class ErrorMessage(val message: String) : WithdrawalItem()

/*
 * Send-payment confirmation payload whose snake_case field name is serialized exactly as written.
 */
package me.obvalor.model

data class ConfirmSendPayment(val username: String = "", val amount: Int? = 0, val amount_confirmation: Int = 0)

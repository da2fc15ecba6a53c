package me.obvalor.core.domain

/**
 * Holds one account's data, with equals, hashCode, copy and toString generated from every
 * constructor field. Balances are kept as strings and verification flags as Ints. Only the contact
 * and address fields are var, so changing them alters equals and hashCode. transaction_fee_payer
 * may be null and defaults to "me".
 */
data class Account(
    val id: String,
    val locale: String,
    val email: String,
    val balance: String,
    val payment_link: String,
    val balance_pending: String,
    val send_balance: String,
    val send_balance_pending: String,
    val email_verified: Int,
    val identity_verified: Int,
    val identity_verification_required: Int,
    val identity_verification_submitted: Int,
    var username: String,
    var phone: String,
    var address: String,
    var address2: String,
    var zip: String,
    var state: String,
    var city: String,
    var country: String,
    val unread_messages: Int,
    val timezone: String,
    val dateformat: String,
    val transaction_fee_payer: String? = "me",
    val pay_website_amount_min: Int,
    val pay_website_amount_max: Int,
    val request_amount_min: Int,
    val request_amount_max: Int,
    val send_amount_min: Int,
    val send_amount_max: Int
)

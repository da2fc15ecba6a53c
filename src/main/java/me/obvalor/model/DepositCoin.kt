/*
 * Deposit details for one coin; @Json maps the snake_case JSON keys to camelCase fields.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class DepositCoin(
    val type: String,
    val name: String,
    val image: String,
    val address: String,
    @Json(name = "address_tag") val addressTag: String,
    @Json(name = "address_qrcode") val addressQrCode: String,
    val notes: String
)

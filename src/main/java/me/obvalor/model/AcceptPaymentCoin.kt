/*
 * Holds one coin payment option; Moshi maps the snake_case keys order_id, address_tag and
 * address_qrcode onto these properties.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class AcceptPaymentCoin(
    @Json(name = "order_id") val orderId: Int,
    val type: String,
    val name: String,
    val image: String,
    val address: String,
    @Json(name = "address_tag") val addressTag: String,
    @Json(name = "address_qrcode") val addressQrCode: String,
    val notes: String
)

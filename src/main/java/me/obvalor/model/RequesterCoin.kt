/*
 * Holds one coin's payment details decoded from JSON, with @Json mapping the snake_case keys onto
 * camelCase properties.
 */
package me.obvalor.model

import com.squareup.moshi.Json

/**
 * Only coinAmount and requestedDiscounted are nullable, and coinAmount defaults to an empty
 * string.
 */
data class RequesterCoin(
    val type:String,
    val name:String,
    val image:String,
    val address:String,
    @Json(name="address_tag") val addressTag:String,
    @Json(name="address_qrcode") val addressQrCode:String,
    val notes:String,
    @Json(name="coin_amount") val coinAmount:String?="",
    @Json(name="requested_discounted") val requestedDiscounted:Double?
)

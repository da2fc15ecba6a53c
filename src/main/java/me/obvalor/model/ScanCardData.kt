/*
 * Holds the card numbers, PINs and UPCs from a scan as three string lists.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class ScanCardData(
    @Json(name = "card_numbers") val cardNumbers: List<String>,
    @Json(name = "card_pins") val cardPins: List<String>,
    @Json(name = "card_upcs") val cardUpcs: List<String>
)

/*
 * Describes one gift card type's entry and scanning rules, read from JSON under the snake_case key
 * names given by Moshi's Json annotations. The card number, PIN and UPC each have their own length
 * bounds, mask and label. Each also has paired start and end indices for scanning, and the number
 * and PIN have flags that turn scanning on.
 */
package me.obvalor.model

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Most properties are read-only. The number label and mask, the PIN label and required flag, and
 * scannedText are var, so they can change after parsing. orderId and requestedDiscounted may be
 * null, and Serializable allows Java serialization.
 */
data class GiftCardOptions(
    val type: String,
    val name: String,
    val image: String,
    val notes: String,
    @Json(name = "number_label") var labelNumber: String,
    @Json(name = "number_min_length") val minNumberLength: Int,
    @Json(name = "number_max_length") val maxNumberLength: Int,
    @Json(name = "number_mask") var maskNumber: String,
    @Json(name = "pin_required") var pinRequired: Boolean,
    @Json(name = "pin_label") var labelPin: String,
    @Json(name = "pin_min_length") val minPinLength: Int,
    @Json(name = "pin_max_length") val maxPinLength: Int,
    @Json(name = "pin_mask") val maskPin: String,
    @Json(name = "upc_min_length") val upcMinLength: Int,
    @Json(name = "upc_max_length") val upcMaxLength: Int,
    @Json(name = "upc_mask") val upcMask: String,
    @Json(name = "upc_required") val upcRequired: Boolean,
    @Json(name = "upc_from_number") val upcFromNumber: Boolean,
    @Json(name = "upc_label") val upcLabel: String,
    @Json(name = "scan_number_enabled") val scanNumberEnabled: Boolean,
    @Json(name = "scan_number_start_index") val scanNumberStartIndex: Int,
    @Json(name = "scan_number_end_index") val scanNumberEndIndex: Int,
    @Json(name = "scan_upc_start_index") val scanUpcStartIndex: Int,
    @Json(name = "scan_upc_end_index") val scanUpcEndIndex: Int,
    @Json(name = "scan_pin_enabled") val scanPinEnabled: Boolean,
    @Json(name = "scan_pin_start_index") val scanPinStartIndex: Int,
    @Json(name = "scan_pin_end_index") val scanPinEndIndex: Int,
    @Json(name = "order_id") val orderId: Int?,
    @Json(name = "scanned_text") var scannedText: String = "",
    @Json(name = "requested_discounted") val requestedDiscounted: Double?
): Serializable

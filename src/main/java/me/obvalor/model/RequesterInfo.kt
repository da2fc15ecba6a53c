/*
 * Describes a payment request as decoded from JSON: the sender, their status image and label, the
 * requested, paid and remaining totals as doubles, and optional website name and logo.
 */
package me.obvalor.model

import com.squareup.moshi.Json

/**
 * Four fields are nullable, and notes falls back to an empty string.
 */
data class RequesterInfo(
    @Json(name = "request_sender") val requestSender:String,
    @Json(name = "request_sender_status_image") val requestSenderStatusImage:String,
    @Json(name = "request_sender_status_label") val requestSenderStatusLabel:String,
    @Json(name = "requested_amount") val requestedAmount:Double,
    @Json(name = "payed_amount") val payedAmount:Double,
    @Json(name = "remaining_amount") val remainingAmount:Double,
    @Json(name = "request_sender_fee_status") val requestSenderFeeStatus:String?,
    @Json(name = "is_website") val isWebsite:Boolean?,
    @Json(name = "website_name") val websiteName:String?,
    @Json(name = "website_logo") val websiteLogo:String?,
    val status:String,
    val notes:String=""
)

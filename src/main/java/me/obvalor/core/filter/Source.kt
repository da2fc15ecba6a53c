/*
 * Parcelable option with a value, label and optional icon. Moshi maps confirmImage from
 * "confirm_image".
 */
package me.obvalor.core.filter

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Source(
    val value: String,
    val label: String,
    val icon: String?,

    @Json(name = "confirm_image")
    val confirmImage: String?
): Parcelable

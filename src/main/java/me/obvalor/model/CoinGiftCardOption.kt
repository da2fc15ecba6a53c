/*
 * Gift card option marked Parcelable, so it can be passed in Android bundles or intents.
 */
package me.obvalor.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CoinGiftCardOption(
    val type: String,
    val name: String,
    val image: String,
    val notes: String,
    @Json(name = "min_amount") val minAmount: Int?,
    val disabled: Boolean = false
) : Parcelable

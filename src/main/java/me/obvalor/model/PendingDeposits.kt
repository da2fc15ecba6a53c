/*
 * Pending-deposit record that implements Parcelable through @Parcelize, so it can be put into an
 * Android Bundle or Intent.
 */
package me.obvalor.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize
import me.obvalor.core.languageTimezone.DynamicLabel

@Parcelize
data class PendingDeposits(
    val url: String?,
    @Json(name = "url_label")
    val urlLabel: String?,
    val image: String,
    val details: List<DynamicLabel>
) : Parcelable

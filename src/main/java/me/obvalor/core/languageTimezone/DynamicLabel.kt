/*
 * Holds a label and value pair with an optional URL, and is Parcelable so it can travel between
 * Android components.
 */
package me.obvalor.core.languageTimezone

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DynamicLabel(
    val label: String,
    val value: String,
    val url: String? = null,
) : Parcelable

/*
 * Parcelable constraints: a required flag plus optional amount and length bounds, each null when
 * not given.
 */
package me.obvalor.core.filter

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Rule(
    val required: Boolean,
    val minAmount: Double? = null,
    val maxAmount: Double? = null,
    val minLength: Int? = null,
    val maxLength: Int? = null
): Parcelable

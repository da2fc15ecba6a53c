/*
 * Describes one deposit choice as a parcelable data class, pairing an option key and label with
 * preview strings, optional coin or gift-card choices and pending deposits. The two
 * pending-deposit fields read snake_case JSON keys through Moshi's Json annotation.
 */
package me.obvalor.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so every field type must itself be parcelable.
 */
@Parcelize
data class DepositOptions(val option: String,
                          val label: String,
                          val tag: String? = null,
                          val preview: List<String>,
                          val options: List<CoinGiftCardOption>?,
                          @Json(name = "pending_deposits") val pendingDeposits: List<PendingDeposits>?,
                          @Json(name = "pending_deposits_title") val pendingTitle: String?,
                          val requested_discounted: Double? = null,
                          val remaining_discounted: Double? = null) : Parcelable {
    /**
     * Nothing here checks that option holds one of these values.
     */
    companion object {
        const val BALANCE = "balance"
        const val CARD = "card"
        const val COIN = "coin"
    }
}

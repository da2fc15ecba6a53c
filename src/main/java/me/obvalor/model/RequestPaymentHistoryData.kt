package me.obvalor.model

import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize
import me.obvalor.core.SwipeModel

/**
 * One sent or received payment request; type is "sent" or "received", uid the request to pay.
 */
@Parcelize
data class RequestPaymentHistoryData(
    val id: String,
    val uid: String,
    val type: String,
    val date: String,
    val status: String,
    val message: String,
    val notes: String? = null,
    @Json(name = "pay_visible") val payVisible: Boolean = false
) : SwipeModel() {
    override val swipeId: String
        get() = id
}

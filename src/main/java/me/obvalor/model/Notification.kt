/*
 * Models a notification that can be built from a JSON string by a Moshi instance taken from Koin,
 * and passed between Android components as a Parcelable. writeToParcel and CREATOR must handle the
 * ten fields in the same order, because a parcel is read back by position. Only ref_id,
 * pay_visible, notes and status may come back null.
 */
package me.obvalor.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Moshi

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

data class Notification(
    val id: String,
    val type: String,
    val title: String,
    val message: String,
    val date: String,
    val ref_id: String? = null,
    val icon: String,
    val pay_visible: String? = null,
    val notes: String? = null,
    val status: String? = null
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes every field as a string, nulls included, so the reader can restore each one in this
     * exact order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(date)
        parcel.writeString(ref_id)
        parcel.writeString(icon)
        parcel.writeString(pay_visible)
        parcel.writeString(notes)
        parcel.writeString(status)
    }

    companion object : KoinComponent {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Notification> {
            // Reads fields back in write order; each !! throws if the parcel held null where a
            // required field expects text.
            override fun createFromParcel(parcel: Parcel) =
                Notification(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

            override fun newArray(size: Int): Array<Notification?> {
                return arrayOfNulls(size)
            }
        }

        const val TYPE_REQUEST = "requests"
        const val TYPE_CONFIRMATION = "confirmations"

        /**
         * Parses with the Moshi adapter resolved from Koin, and throws if the JSON decodes to
         * null.
         */
        fun getNotification(jsonString: String): Notification =
            get<Moshi>().adapter(
                Notification::class.java
            ).fromJson(jsonString)!!
    }
}

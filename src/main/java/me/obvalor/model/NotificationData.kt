/*
 * Models a notification record that Moshi can fill from JSON, with ref_id and pay_visible mapped
 * to camel-case properties, and that Android can pass around as a Parcelable. It also extends
 * GPBaseModel. writeToParcel and CREATOR must stay in step field by field, because the parcel is
 * read back by position. Booleans travel as ints, and the nullable marked flag is preceded by a
 * presence marker.
 */
package me.obvalor.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

import me.obvalor.core.GPBaseModel

data class NotificationData(
    val id: Int,
    val type: String,
    val message: String,
    val notes: String,
    val status: String,
    val seen: Boolean = false,
    val marked: Boolean? = null,
    val date: String,
    val icon: String,
    val title: String = "",
    val dest: String = "",
    val timestamp: Long = 0,
    @Json(name = "ref_id")
    val refId:String,
    @Json(name = "pay_visible")
    val payVisible:Boolean = false
) : GPBaseModel(),Parcelable{
    override fun describeContents(): Int {
       return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type)
        parcel.writeString(message)
        parcel.writeString(notes)
        parcel.writeString(status)
        // Booleans are encoded as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (seen) 1 else 0)
        // A set marked value is written as 1 followed by the value; for example, marked = false
        // gives 1 then 0.
        if (marked != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (marked) 1 else 0)
        } else {
            // When marked is null, this writes a single 0, which the reader takes as absent, so it
            // skips the value read.
            parcel.writeInt(if (marked == true) 1 else 0)
        }
        parcel.writeString(date)
        parcel.writeString(icon)
        parcel.writeString(title)
        parcel.writeString(dest)
        parcel.writeLong(timestamp)
        parcel.writeString(refId)
        parcel.writeInt(if (payVisible) 1 else 0)
    }

    companion object{
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationData> {
            // Reads fields in the order they were written; each !! throws if a null string was
            // parceled where the constructor needs a value.
            override fun createFromParcel(parcel: Parcel):NotificationData =
                NotificationData(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )

            override fun newArray(size: Int): Array<NotificationData?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Withdrawal record parsed from JSON and passed between components as a Parcelable, with its id
 * also serving as the swipe key.
 */
package me.obvalor.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import me.obvalor.core.SwipeModel
import me.obvalor.core.languageTimezone.DynamicLabel

data class Withdrawals(
    @Json(name = "txn_id") val id: String,
    val type:String,
    val amount: Double,
    val image :String,
    var status:String,
    val date:String,
    @Json(name = "updated_date") var updatedDate:String? = null,
    val details : List<DynamicLabel>
):SwipeModel(), Parcelable{

    override val swipeId: String get() = id.toString()

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        ArrayList<DynamicLabel>().apply {
            // The list length is written before the items, so this count tells how many items to
            // read.
            val size = parcel.readInt()
            repeat(size) {
                add(parcel.readParcelable(Withdrawals::class.java.classLoader))
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeDouble(amount)
        parcel.writeString(image)
        parcel.writeString(status)
        parcel.writeString(date)
        // updatedDate may be null, and the matching readString in the constructor returns null for
        // it.
        parcel.writeString(updatedDate)
        parcel.writeInt(details.size)
        details.forEach {
            parcel.writeParcelable(it, flags)
        }
    }
    override fun describeContents(): Int = 0

    /**
     * Parcelable requires a static CREATOR; naming the companion CREATOR supplies it.
     */
    companion object CREATOR : Parcelable.Creator<Withdrawals> {
        override fun createFromParcel(parcel: Parcel): Withdrawals {
            return Withdrawals(parcel)
        }

        override fun newArray(size: Int): Array<Withdrawals?> {
            return arrayOfNulls(size)
        }
    }
}

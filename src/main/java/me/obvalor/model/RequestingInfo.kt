/*
 * Carries a name, status and amount as nullable strings that Android can pass between components
 * as a Parcelable.
 */
package me.obvalor.model

import android.os.Parcel
import android.os.Parcelable

data class RequestingInfo(
    val name:String?,
    val status:String?,
    val amount:String?
) : Parcelable {
    /**
     * Zero, because the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, name then status then amount,
     * or fields swap.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(status)
        parcel.writeString(amount)
    }

    companion object CREATOR : Parcelable.Creator<RequestingInfo> {
        override fun createFromParcel(parcel: Parcel): RequestingInfo {
            return RequestingInfo(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<RequestingInfo?> {
            return arrayOfNulls(size)
        }
    }


}

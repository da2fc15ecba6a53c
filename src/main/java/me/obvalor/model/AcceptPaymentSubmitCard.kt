/*
 * Carries a submitted card payment and is made Parcelable by hand, so writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order.
 */
package me.obvalor.model

import android.os.Parcel
import android.os.Parcelable

data class AcceptPaymentSubmitCard(
    val type: String,
    val number: String,
    val pin: String,
    val email: String,
    val order_id: Int,
    val img_front_link: String,
    val img_back_link: String,
    val img_receipt_link: String,
    val upc: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes all nine fields in constructor order; upc is the only one that may be null, and the
     * reader must follow this exact sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(number)
        parcel.writeString(pin)
        parcel.writeString(email)
        parcel.writeInt(order_id)
        parcel.writeString(img_front_link)
        parcel.writeString(img_back_link)
        parcel.writeString(img_receipt_link)
        parcel.writeString(upc)
    }

    companion object CREATOR : Parcelable.Creator<AcceptPaymentSubmitCard> {
        /**
         * Reads the fields back in write order; every string except upc is forced non-null with
         * !!, so a null there throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): AcceptPaymentSubmitCard {
            return AcceptPaymentSubmitCard(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AcceptPaymentSubmitCard?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Withdrawal option that Moshi builds from JSON, with confirm_image mapped to confirmImage, and
 * that can also travel through an Android Parcel. writeToParcel and CREATOR must mirror each
 * other: every property is written and read back in declaration order, the boolean travels as an
 * int, and the Field list travels as a count followed by each entry.
 */
package me.obvalor.core.filter

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class ConfigWithdrawalOption(
        val option: String,
        val label: String,
        val address_required: Boolean,
        val description: String,
        val preview: String,
        @Json(name = "confirm_image")
        val confirmImage: String,
        val fields: List<Field>
) : WithdrawalItem(), Parcelable {
    companion object {
        val NUM_COLUMNS = 2
        val ITEM_OFFSET = 15
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigWithdrawalOption?> = object : Parcelable.Creator<ConfigWithdrawalOption?> {
            override fun createFromParcel(parcel: Parcel): ConfigWithdrawalOption? {
                // Reads must follow writeToParcel's order exactly; each "as String" cast throws if
                // the parcel holds null at that position.
                return ConfigWithdrawalOption(
                        parcel.readString() as String,
                        parcel.readString() as String,
                        parcel.readInt() != 0,
                        parcel.readString() as String,
                        parcel.readString() as String,
                        parcel.readString() as String,
                        mutableListOf<Field>().apply { repeat(parcel.readInt()) { add(Field.CREATOR.createFromParcel(parcel)) } }
                )
            }

            override fun newArray(size: Int): Array<ConfigWithdrawalOption?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(option)
        parcel.writeString(label)
        // Stored as 1 for true and 0 for false; the reader treats any non-zero value as true.
        parcel.writeInt(if (address_required) 1 else 0)
        parcel.writeString(description)
        parcel.writeString(preview)
        parcel.writeString(confirmImage)
        // The size goes first so the reader's repeat knows how many Field entries follow.
        parcel.writeInt(fields.size)
        fields.forEach { it.writeToParcel(parcel, 0) }
    }
}

/*
 * Describes one form field (key, type, two labels, an optional Source list and optional Rule) and
 * makes it Parcelable by hand. writeToParcel writes the four strings, then a 1/0 presence flag
 * with size and items for source, then a flag and the Rule for rules. Creator.createFromParcel
 * reads the same values in exactly that order, so the two methods must change together or every
 * later value is read from the wrong offset.
 */
package me.obvalor.core.filter

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class Field(
        val field: String,
        val type: String,
        @Json(name = "label_summary")
        val labelSummary: String,
        val label: String,
        val source: List<Source>?,
        val rules: Rule?
): Parcelable {
        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(field)
                parcel.writeString(type)
                parcel.writeString(labelSummary)
                parcel.writeString(label)
                // Presence flag, then size and items
                source?.let {
                        parcel.writeInt(1)
                        parcel.writeInt(it.size)
                        it.forEach{
                                // Each Source writes its own payload with flags 0; the Creator
                                // reads it back through parcelableCreator in the same sequence.
                                it.writeToParcel(parcel,0)
                        }
                } ?: parcel.writeInt(0)
                rules?.let {
                        parcel.writeInt(1)
                        it.writeToParcel(parcel, 0)
                }?: parcel.writeInt(0)
        }

        companion object{
                @JvmField
                val CREATOR: Parcelable.Creator<Field> = Creator()
        }

        class Creator : Parcelable.Creator<Field> {
                override fun createFromParcel(parcel: Parcel): Field {
                        val field = parcel.readString()
                        val type = parcel.readString()
                        val label_summary = parcel.readString()
                        val label = parcel.readString()

                        val source = if (parcel.readInt() != 0) {
                                val size = parcel.readInt()
                                // For a source of two items the parcel holds 1, 2 and then two
                                // Source payloads; for a null source it holds only 0 and no size.
                                val tmpObjects: MutableList<Source?> = java.util.ArrayList<Source?>(size)
                                run {
                                        var i = 0
                                        while (i < size) {
                                                tmpObjects.add(parcelableCreator<Source>().createFromParcel(parcel))
                                                i++
                                        }
                                }
                                // The list is built with a nullable element type, but
                                // createFromParcel returns a Source for each slot, so the cast to
                                // a non-null list matches its contents.
                                tmpObjects as MutableList<Source>?
                        } else {
                                null
                        }
                        val rule = if (parcel.readInt() != 0) {
                                parcelableCreator<Rule>().createFromParcel(parcel)
                        } else {
                                null
                        }
                        // The four strings are non-null constructor parameters, so a parcel
                        // holding a null in any of them throws NullPointerException here.
                        return Field(
                                field!!, type!!, label_summary!!, label!!, source, rule
                        )
                }

                override fun newArray(size: Int): Array<Field?> {
                        return arrayOfNulls<Field>(size)
                }
        }
}

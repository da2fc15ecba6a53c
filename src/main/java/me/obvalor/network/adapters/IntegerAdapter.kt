/*
 * Moshi adapter that gives Int properties a non-null value even when the JSON holds null.
 */
package me.obvalor.network.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

// A JSON null is read as 0.
class IntegerAdapter : JsonAdapter<Int>() {

    override fun fromJson(reader: JsonReader): Int =
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
            0
        } else {
            // A fractional or out-of-range number makes nextInt throw instead of rounding.
            reader.nextInt()
        }

    override fun toJson(writer: JsonWriter, value: Int?) {
        writer.value(value)
    }
}

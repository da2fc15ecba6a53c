/*
 * Moshi adapter that gives Long properties a non-null value even when the JSON holds null.
 */
package me.obvalor.network.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

// A JSON null is read as 0L.
class LongAdapter : JsonAdapter<Long>() {

    override fun fromJson(reader: JsonReader): Long =
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
            0L
        } else {
            // A fractional or out-of-range number makes nextLong throw instead of rounding.
            reader.nextLong()
        }

    override fun toJson(writer: JsonWriter, value: Long?) {
        writer.value(value)
    }
}

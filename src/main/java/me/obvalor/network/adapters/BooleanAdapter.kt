/*
 * Moshi adapter that gives Boolean properties a non-null value even when the JSON holds null.
 */
package me.obvalor.network.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

// A JSON null is read as false.
class BooleanAdapter : JsonAdapter<Boolean>() {

    override fun fromJson(reader: JsonReader): Boolean =
        if (reader.peek() == JsonReader.Token.NULL) {
            // Consumes the null token so the next read starts after it.
            reader.skipValue()
            false
        } else {
            reader.nextBoolean()
        }

    override fun toJson(writer: JsonWriter, value: Boolean?) {
        writer.value(value)
    }
}

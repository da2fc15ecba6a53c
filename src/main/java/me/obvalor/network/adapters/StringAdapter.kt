/*
 * Moshi adapter that gives String properties a non-null value even when the JSON holds null.
 */
package me.obvalor.network.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

// A JSON null is read as an empty string.
class StringAdapter : JsonAdapter<String>() {

    override fun fromJson(reader: JsonReader): String =
        if (reader.peek() == JsonReader.Token.NULL) {
            // Consumes the null token so the next read starts after it.
            reader.skipValue()
            ""
        } else {
            reader.nextString()
        }

    override fun toJson(writer: JsonWriter, value: String?) {
        writer.value(value)
    }
}

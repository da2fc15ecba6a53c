/*
 * Moshi adapter that gives Double properties a non-null value even when the JSON holds null.
 */
package me.obvalor.network.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

// A JSON null is read as 0.0.
class DoubleAdapter : JsonAdapter<Double>() {

    override fun fromJson(reader: JsonReader): Double =
        if (reader.peek() == JsonReader.Token.NULL) {
            // Consumes the null token so the next read starts after it.
            reader.skipValue()
            0.0
        } else {
            reader.nextDouble()
        }

    override fun toJson(writer: JsonWriter, value: Double?) {
        writer.value(value)
    }
}

/*
 * Turns JSON text, or any object first serialized back to JSON, into a MessageResponse, yielding
 * null on any failure. Moshi comes from Koin when the file loads, so Koin must already be started.
 */
package me.obvalor.core.extensions

import com.squareup.moshi.Moshi

import org.koin.core.context.GlobalContext

import me.obvalor.core.domain.MessageResponse

private val moshi: Moshi = GlobalContext.get().get<Moshi>()

fun String.extractMessageResponse(): MessageResponse? {
    return try {
        moshi.adapter(MessageResponse::class.java).fromJson(this)
    } catch (ex: Exception) {
        null
    }
}

fun Any.extractMessageResponse() = try {
    moshi.adapter(Any::class.java).toJson(this).extractMessageResponse()
} catch (ex: Exception) {
    null
}

/*
 * Picks a request body for a Uri by its scheme: content URIs are read through the content
 * resolver, and file URIs are read from the file directly.
 */
package me.obvalor.network.uri

import android.content.ContentResolver
import android.net.Uri
import okhttp3.RequestBody
import retrofit2.Converter
import java.io.IOException

object UriConverter : Converter<Uri, RequestBody> {
    @Throws(IOException::class)
    override fun convert(value: Uri): RequestBody = when (value.scheme) {
        ContentResolver.SCHEME_CONTENT -> ContentUriRequestBody(value)
        ContentResolver.SCHEME_FILE -> FileUriRequestBody(value)
        else -> throw IOException("Unsupported Uri scheme: ${value.scheme}")
    }
}

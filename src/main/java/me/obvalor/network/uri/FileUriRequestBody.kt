/*
 * Sends the file behind a file URI as a request body, taking its length from the file and guessing
 * its MIME type from the extension.
 */
package me.obvalor.network.uri

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.net.toFile
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class FileUriRequestBody(uri: Uri) : RequestBody() {

    private val file by lazy { uri.toFile() }

    override fun contentLength(): Long = file.length()

    override fun contentType(): MediaType? {
        // An unknown or missing extension yields a null type, so no content type is sent.
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.path)
        return MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileExtension)?.toMediaType()
    }

    override fun writeTo(sink: BufferedSink) {
        file.source().use(sink::writeAll)
    }
}

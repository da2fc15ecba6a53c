/*
 * Streams a content URI as an OkHttp request body, reading its metadata through DocumentFile with
 * a Koin-injected Context. Each writeTo call opens a fresh stream, using a typed asset descriptor
 * for virtual documents and the resolver's plain stream for others.
 */
package me.obvalor.network.uri

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.FileNotFoundException
import java.io.InputStream

class ContentUriRequestBody(uri: Uri) : RequestBody(), KoinComponent {

    private val context: Context by inject()

    private val contentResolver: ContentResolver by lazy { context.contentResolver }
    /**
     * The not-null assertion throws if fromSingleUri returns null; because the property is lazy,
     * that happens on first use, not at construction.
     */
    private val documentFile by lazy { DocumentFile.fromSingleUri(context, uri)!! }

    /**
     * Returns -1 (unknown length) for virtual documents and for a size of zero, so OkHttp does not
     * send a fixed Content-Length.
     */
    override fun contentLength(): Long =
        if (documentFile.isVirtual) -1L else documentFile.length().takeIf { it > 0L } ?: -1L

    override fun contentType(): MediaType? =
        documentFile.type?.toMediaTypeOrNull()

    override fun writeTo(sink: BufferedSink) {
        // A null stream writes nothing, which leaves the body empty.
        openInputStream()?.use { stream -> stream.source().use { sink.writeAll(it) } }
    }

    // Virtual documents have no direct stream and are opened through a typed descriptor.
    private fun openInputStream(): InputStream? =
        documentFile.run {
            if (isVirtual) openDescriptorStream() else openResolverStream()
        }

    private fun openResolverStream(): InputStream? = contentResolver
        .openInputStream(documentFile.uri)

    private fun openDescriptorStream(): InputStream? {
        val uri = documentFile.uri
        val errorMessage = "DocumentFile can't extract mime type of $uri"
        val mimeType = documentFile.type ?: throw FileNotFoundException(errorMessage)
        val streamTypes = contentResolver.getStreamTypes(uri, mimeType)
        val notStreamedMessage = "Can't be streamed $uri"
        // Takes the first MIME type the provider can stream this document as; if there is none,
        // the document cannot be sent.
        val targetMime = streamTypes?.firstOrNull() ?: throw FileNotFoundException(notStreamedMessage)
        val descriptor = contentResolver.openTypedAssetFileDescriptor(uri, targetMime, null)
        return descriptor?.createInputStream()
    }
}

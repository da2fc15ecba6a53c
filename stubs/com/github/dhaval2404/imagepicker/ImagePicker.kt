// Stands in for the image picker (com.github.dhaval2404.imagepicker.ImagePicker): launches the system's image pick
// intent, copies the picked image into a file of the app (re-encoded to fit the compress size) and returns that file's
// Uri as the result's data, its path in the result, or RESULT_ERROR with the error. The picked image is kept whole:
// there is no crop screen.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import com.github.florent37.inlineactivityresult.InlineActivityResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImagePicker {
    companion object {
        const val RESULT_ERROR = 64
        private const val EXTRA_FILE_PATH = "extra.file_path"
        private const val EXTRA_ERROR = "extra.error"

        fun with(fragment: Fragment) = Builder(fragment)

        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"

        fun getFile(data: Intent?): File? = data?.getStringExtra(EXTRA_FILE_PATH)?.let { File(it) }
    }

    class Builder(private val fragment: Fragment) {
        private var maxSizeKb = 0L

        fun crop(): Builder = this

        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize.toLong()
            return this
        }

        fun start(completionHandler: (resultCode: Int, data: Intent?) -> Unit) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            InlineActivityResult.startForResult(fragment, intent) { result ->
                val uri = result.data?.data
                if (result.resultCode != Activity.RESULT_OK || uri == null) {
                    completionHandler(Activity.RESULT_CANCELED, null)
                    return@startForResult
                }
                try {
                    val file = copyToFile(uri)
                    completionHandler(
                        Activity.RESULT_OK,
                        Intent().setData(Uri.fromFile(file)).putExtra(EXTRA_FILE_PATH, file.absolutePath)
                    )
                } catch (e: IOException) {
                    completionHandler(RESULT_ERROR, Intent().putExtra(EXTRA_ERROR, e.message))
                }
            }
        }

        private fun copyToFile(uri: Uri): File {
            val context = fragment.requireContext()
            val resolver = context.contentResolver
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
            val directory = File(context.cacheDir, "image_picker").apply { mkdirs() }
            val file = File(directory, "IMG_${System.currentTimeMillis()}.$extension")
            val input = resolver.openInputStream(uri) ?: throw IOException("Can't read $uri")
            input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
            if (maxSizeKb <= 0 || file.length() <= maxSizeKb * 1024) {
                return file
            }
            // Too large: re-encoded as JPEG at a lower quality until it fits.
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: throw IOException("Not an image: $uri")
            val compressed = File(directory, file.nameWithoutExtension + "_compressed.jpg")
            var quality = 90
            do {
                FileOutputStream(compressed).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                quality -= 10
            } while (compressed.length() > maxSizeKb * 1024 && quality > 0)
            file.delete()
            return compressed
        }
    }
}

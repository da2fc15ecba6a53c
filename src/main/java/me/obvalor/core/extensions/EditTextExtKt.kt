/*
 * Adds helpers to Input, EditText and CutCopyPasteEditText: empty and length checks, length caps
 * through input filters, a paste-only listener and a blocking image download into a drawable.
 * Input helpers reach the field through its nullable editText, so with no editText isEmpty reports
 * true, the length getter gives null and the setter does nothing.
 */
package me.obvalor.core.extensions

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.StrictMode
import android.text.InputFilter
import android.widget.EditText

import java.io.IOException
import java.io.InputStream
import java.net.URL

import timber.log.Timber

import me.obvalor.core.view.CutCopyPasteEditText
import me.obvalor.core.view.OnCutCopyPasteListener
import me.obvalor.custom.Input

fun Input.isEmpty(): Boolean {
    return editText?.text.isNullOrEmpty()
}

/**
 * Gives the length of the text now in the field, e.g. 3 for "abc", not a filter limit.
 */
fun Input.getMaxLength() = editText?.text?.length

fun Input.setMaxLength(value: Int?) {
    // Replaces every existing filter with a single length cap; a null value becomes a cap of 0,
    // which accepts no typed characters.
    editText?.filters = arrayOf(InputFilter.LengthFilter(value ?: 0))
}

fun EditText.setMaxLength(value: Int?) {
    filters = arrayOf(InputFilter.LengthFilter(value ?: 0))
}

fun EditText.getMaxLength(): Int? = text.length

/**
 * Forwards only paste events with their text; cut and copy are swallowed.
 */
fun CutCopyPasteEditText.onPastListener(block: (pasteText: String) -> Unit) {
    setOnCutCopyPasteListener(object : OnCutCopyPasteListener {
        override fun onCut() {}
        override fun onCopy() {}
        override fun onPaste(pasteText: String) = block(pasteText)
    })
}

fun Input.getDrawable(url: String?): Drawable? {
    // Permits all StrictMode thread checks on the calling thread so the synchronous network read
    // below is not flagged, even on the main thread.
    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
    StrictMode.setThreadPolicy(policy)

    return try {
        // A malformed url raises MalformedURLException, which the IOException catch also handles,
        // so the result is null.
        val stream = URL(url).content as InputStream
        // use closes the stream even when decoding throws.
        val bitmap = stream.use { BitmapFactory.decodeStream(it) }
        BitmapDrawable(Resources.getSystem(), bitmap)
    } catch (e: IOException) {
        Timber.d(e.localizedMessage)
        null
    }
}

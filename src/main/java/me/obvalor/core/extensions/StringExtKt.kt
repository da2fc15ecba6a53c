/*
 * String helpers: Uri parsing that logs and returns null on failure, in-order removal of
 * substrings, nullable toString, and a dollar prefix, e.g. "5".withUSD(" ") gives "$ 5".
 */
package me.obvalor.core.extensions

import android.net.Uri

import timber.log.Timber

val String.toUriOrNull: Uri? get() = try {
    Uri.parse(this)
} catch (e: NullPointerException) {
    Timber.e(e)
    null
}

fun String.remove(vararg ss: String) = ss.fold(this) { acc, current ->
    acc.replace(current, "")
}

fun CharSequence?.toStringOrNull() = if (this == null) null else "$this"

fun String.withUSD(space: String = "") = "$$space$this"

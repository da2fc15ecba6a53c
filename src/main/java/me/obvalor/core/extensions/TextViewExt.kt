/*
 * Extension helpers that read and restyle a TextView's text. They toggle clickability, read and
 * write a dollar amount, and set the text color from a resource. The span helpers build a
 * SpannableString from the current text, add or replace spans over a located range, and assign it
 * back to the view.
 */
package me.obvalor.core.extensions

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import me.obvalor.core.R
import me.obvalor.core.toHtml
import me.obvalor.core.view.CustomClickableSpan

fun TextView.disableClick() {
    isClickable = false
}

fun TextView.enableClick() {
    isClickable = true
}


/**
 * The getter strips one leading "$" and returns null if the rest doesn't parse, so "$12.50" gives
 * 12.5 and "12,50" gives null; the setter formats through a string resource.
 */
var TextView.amount: Double?
    get() = text.toString().removePrefix("$").toDoubleOrNull()
    set(value) {
        text = context.getString(
            R.string.dollar_and_amount_float,
            value
        )
    }

/**
 * The getter returns a resolved color int, but the setter expects a color resource id, so reading
 * and writing use different kinds of value.
 */
var TextView.labelColor: Int
    get() = textColors.defaultColor
    set(value) = setTextColor(ContextCompat.getColor(context, value))

fun TextView.setClickable(url: String, onClick: () -> Unit) {

    // Without LinkMovementMethod the ClickableSpans set below would not receive taps.
    movementMethod = LinkMovementMethod.getInstance()

    // Plain text is parsed as HTML so that anchor tags become URLSpans to search.
    val spannedText = this.text as? Spanned ?: this.text.toString().toHtml()
    val spannable = SpannableString.valueOf(spannedText)
    val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
    // This is a substring match, so any link whose URL contains the fragment is replaced.
    val providedClickableSpan = urlSpans.filter { it.url.contains(url) }

    if (providedClickableSpan.isEmpty()) return

    for (span in providedClickableSpan) {
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        // The URLSpan is swapped for a CustomClickableSpan over the same range, so a tap runs
        // onClick instead of opening the URL.
        spannable.removeSpan(span)

        val clickSpan = CustomClickableSpan(onClick)
        spannable.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    text = spannable
}

fun TextView.setColor(word: String, colorId: Int) {
    val wordToSpan: Spannable = SpannableString(text)

    // Only the first occurrence is colored; if the word is absent, the text is left unchanged.
    val start = text.indexOf(word).takeIf { it >= 0 } ?: return

    val end = start + word.length

    val color = ContextCompat.getColor(context, colorId)

    wordToSpan.setSpan(
        ForegroundColorSpan(color),
        start, end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    text = wordToSpan
}

fun TextView.setContactClick(onClick: () -> Unit) {
    setClickable("#contact-us", onClick)
}

fun TextView.underline(toUnderline: String? = null) {
    val spannableString = SpannableString(text)

    // A null argument underlines the whole text; a word that isn't found returns with no change.
    // For "Read terms" and "terms", the range is 5 to 10.
    val startIndex = toUnderline?.let {
        text.indexOf(it).let { index ->
            if (index < 0) return else index
        }
    } ?: 0

    val endIndex = toUnderline?.length?.plus(startIndex) ?: text.length

    spannableString.setSpan(
        UnderlineSpan(),
        startIndex,
        endIndex,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    text = spannableString
}

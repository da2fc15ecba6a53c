/*
 * Rejects an edit to a text field when the text it would produce is not a decimal with at most the
 * given digits after the point.
 */
package me.obvalor.core

import android.text.InputFilter
import android.text.Spanned

import java.util.regex.Matcher
import java.util.regex.Pattern

class DecimalDigitsInputFilter @JvmOverloads constructor(digitsAfterZero: Int = 2) :
    InputFilter {
    var mPattern: Pattern

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Builds the would-be text from the old text before the edit, the inserted part of source,
        // and the old text after the replaced range.
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
            dest.subSequence(dend, dest.length)
        val matcher: Matcher = mPattern.matcher(result)
        // An empty string drops the edit, while null keeps it as typed.
        return if (!matcher.matches()) "" else null
    }

    init {
        // With the default of 2, the text "", ".", "12.", "12.3" and "12.34" match, but "12.345" does not.
        mPattern =
            Pattern.compile("[0-9]+((\\.[0-9]{0," + digitsAfterZero.toString() + "})?)||(\\.)?")
    }

}

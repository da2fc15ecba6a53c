// Stands in for RedMadRobot input-mask-android (com.redmadrobot.inputmask.MaskedTextChangedListener), not served:
// formats an EditText's text with a mask such as "[0000] [0000] [9999]" as the user types. In brackets, 0 is a
// required digit, 9 an optional digit, _ a required letter or digit, - an optional one; other characters are literals.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * Reformats the field through the mask after each edit and reports whether it is filled, plus the
 * extracted and formatted text. Unlike the library, this stub does nothing on focus change and
 * sets no caret position itself.
 */
open class MaskedTextChangedListener(
    private val format: String,
    private val field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher, View.OnFocusChangeListener {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (editing || s == null) return
        val input = s.filter { it.isLetterOrDigit() }
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var next = 0
        var filled = true
        var inBrackets = false
        for (slot in format) {
            when {
                slot == '[' -> inBrackets = true
                slot == ']' -> inBrackets = false
                !inBrackets -> if (next < input.length) formatted.append(slot)
                else -> {
                    val digitOnly = slot == '0' || slot == '9'
                    val required = slot == '0' || slot == '_'
                    while (next < input.length && digitOnly && !input[next].isDigit()) next++
                    if (next < input.length) {
                        formatted.append(input[next])
                        extracted.append(input[next])
                        next++
                    } else if (required) {
                        filled = false
                    }
                }
            }
        }
        val result = formatted.toString()
        if (result != s.toString()) {
            editing = true
            s.replace(0, s.length, result)
            editing = false
        }
        valueListener?.onTextChanged(filled, extracted.toString(), result)
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) = Unit
}

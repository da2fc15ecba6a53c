// Stands in for the input-mask library's MaskedTextChangedListener (com.redmadrobot:input-mask-android),
// which no served package provides: it formats an EditText's text by a mask such as "[0000] [0099]"
// and reports whether the mask is filled, the extracted value and the formatted value.
// Inside [] brackets: 0 digit, 9 optional digit, A letter, a optional letter, _ letter or digit,
// - optional letter or digit; characters outside brackets are inserted as they are and not extracted.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class MaskedTextChangedListener(
    format: String,
    private val field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher, View.OnFocusChangeListener {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    private class Slot(val literal: Char?, val required: Boolean, val accepts: (Char) -> Boolean)

    private val slots: List<Slot> = parse(format)
    private var editing = false

    private fun parse(format: String): List<Slot> {
        val result = mutableListOf<Slot>()
        var inBrackets = false
        for (c in format) {
            when {
                c == '[' -> inBrackets = true
                c == ']' -> inBrackets = false
                !inBrackets -> result.add(Slot(c, false) { it == c })
                c == '0' || c == '9' -> result.add(Slot(null, c == '0') { it.isDigit() })
                c == 'A' || c == 'a' -> result.add(Slot(null, c == 'A') { it.isLetter() })
                c == '_' || c == '-' -> result.add(Slot(null, c == '_') { it.isLetterOrDigit() })
                else -> result.add(Slot(c, false) { it == c })
            }
        }
        return result
    }

    private fun apply(text: String): Triple<Boolean, String, String> {
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var position = 0
        var filled = true
        for (slot in slots) {
            if (slot.literal != null) {
                if (position < text.length && text[position] == slot.literal) position++
                if (position < text.length) formatted.append(slot.literal)
                continue
            }
            while (position < text.length && !slot.accepts(text[position]) && slot.required) position++
            if (position < text.length && slot.accepts(text[position])) {
                formatted.append(text[position])
                extracted.append(text[position])
                position++
            } else if (slot.required) {
                filled = false
            }
        }
        return Triple(filled, extracted.toString(), formatted.toString())
    }

    override fun afterTextChanged(edit: Editable?) {
        if (editing || edit == null) return
        val (filled, extracted, formatted) = apply(edit.toString())
        if (formatted != edit.toString()) {
            editing = true
            edit.replace(0, edit.length, formatted)
            editing = false
            field.setSelection(field.text.length)
        }
        valueListener?.onTextChanged(filled, extracted, formatted)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun onFocusChange(view: View?, hasFocus: Boolean) {}
}

/*
 * Attaches a masked-input formatter to an EditText and keeps the latest fill state, raw value and
 * formatted text the formatter reports. The mask is translated using the span max minus min, and
 * the formatter is built on first use in init, where it takes over from an earlier watcher's
 * formatter.
 */
package me.obvalor.card.ui.core.inputmask

import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import com.redmadrobot.inputmask.MaskedTextChangedListener
import me.obvalor.core.translateMask

class InputMaskWatcher(
    editText: EditText,
    mask: String,
    max: Int,
    min: Int,
    oldInputMask: InputMaskWatcher?
) : MaskedTextChangedListener.ValueListener {

    private val translatedMask by lazy {
        translateMask(mask, max - min)
    }
    private val formatter by lazy {
        MaskedTextChangedListener(translatedMask, editText, this)
    }
    var maskFilled = false
        private set
    var extractedValue: String = ""
        private set
    var formattedValue: String = ""
        private set

    init {
        editText.hint = mask
        // Detaching the previous watcher's listener keeps two formatters from rewriting the same
        // field.
        editText.removeTextChangedListener(oldInputMask?.formatter)
        editText.addTextChangedListener(formatter)
        editText.onFocusChangeListener = formatter
        // Setting the current text again runs it through the new formatter, so existing content is
        // reformatted at once.
        editText.setText(editText.text)
        // Replaces any earlier filters, leaving only upper-casing.
        editText.filters = arrayOf(InputFilter.AllCaps())
        // Masks without '*' accept digits only
        if (mask.indexOf('*') == -1) editText.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }

    /**
     * Called by the formatter on each change; until then the fields keep their defaults.
     */
    override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
        this.maskFilled = maskFilled
        this.extractedValue = extractedValue
        this.formattedValue = formattedValue
    }
}

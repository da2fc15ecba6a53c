package me.obvalor.custom

import android.text.InputFilter
import android.widget.EditText

class MaskedInputBinder(private val editText: EditText) :
    e.d.a.a.b {

    /**
     * The watcher serves as both text and focus listener, so it is registered twice below.
     */
    private val watcher: e.d.a.a = e.d.a.a("", editText, this)

    init {
        editText.addTextChangedListener(watcher)
        editText.onFocusChangeListener = watcher
        // Replaces every earlier filter, including a maxLength set in XML.
        editText.filters = arrayOf(InputFilter.AllCaps())
    }

    override fun a(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
        // Value changes need no handling here
    }

}

package me.obvalor.custom

import android.text.InputFilter
import android.widget.EditText
import com.redmadrobot.inputmask.MaskedTextChangedListener

class MaskedInputBinder(private val editText: EditText) :
    MaskedTextChangedListener.ValueListener {

    /**
     * The watcher serves as both text and focus listener, so it is registered twice below.
     */
    private val watcher: MaskedTextChangedListener = MaskedTextChangedListener("", editText, this)

    init {
        editText.addTextChangedListener(watcher)
        editText.onFocusChangeListener = watcher
        // Keeps every earlier filter, including a maxLength set in XML.
        editText.filters = editText.filters + InputFilter.AllCaps()
    }

    override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
        // Value changes need no handling here
    }

}

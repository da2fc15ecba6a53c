package me.obvalor.custom

import android.view.View
import android.widget.AutoCompleteTextView
import me.obvalor.core.hideKeyboard

/**
 * Focus listener on the dropdown AutoCompleteTextView. When the field
 * gains focus and dropdown mode is enabled, it shows the popup and
 * dismisses the keyboard.
 */
class DropdownFocusListener(
    private val autoComplete: AutoCompleteTextView,
    private val input: Input,
) : View.OnFocusChangeListener {
    /**
     * dropdownEnabled is read at each focus change. The click and keyboard hiding target the
     * AutoCompleteTextView given at construction, not the passed view.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        (view as? AutoCompleteTextView)?.run {
            if (hasFocus && input.dropdownEnabled) {
                showDropDown()
                autoComplete.performClick()
                autoComplete.hideKeyboard()
            }
        }
    }
}

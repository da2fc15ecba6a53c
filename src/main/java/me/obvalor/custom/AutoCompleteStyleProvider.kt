package me.obvalor.custom

import me.obvalor.core.R

/**
 * Supplies the `autoCompleteTextViewStyle` attribute used as the defStyleAttr
 * of the dropdown AutoCompleteTextView created in applyTypedAttributes().
 */
object AutoCompleteStyleProvider : () -> Int {
    /**
     * Returns an attribute, not a style, so the current theme resolves it.
     */
    override fun invoke(): Int = R.attr.autoCompleteTextViewStyle
}

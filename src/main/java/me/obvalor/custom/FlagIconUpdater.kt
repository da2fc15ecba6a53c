package me.obvalor.custom

import android.widget.EditText
import androidx.core.content.ContextCompat
import com.hbb20.CountryCodePicker

/**
 * Sets the Input's start icon to the flag of the CountryCodePicker's
 * currently selected country.
 */
class FlagIconUpdater(
    private val ccp: CountryCodePicker,
    private val input: Input,
    editText: EditText,
) : () -> Unit {
    /**
     * The drawable is looked up on every call, so the icon matches the country selected at that
     * moment.
     */
    override fun invoke() {
        input.startIconDrawable =
            ContextCompat.getDrawable(ccp.context, ccp.selectedCountryFlagResourceId)
    }
}

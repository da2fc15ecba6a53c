package me.obvalor.custom

import com.hbb20.CountryCodePicker

/**
 * Re-runs the flag icon update when the CountryCodePicker changes country.
 */
class CountryChangeListener(
    private val updateFlag: () -> Unit,
) : CountryCodePicker.OnCountryChangeListener {
    /**
     * Calls the same updater used at setup, so the icon follows every selection.
     */
    override fun onCountrySelected() {
        updateFlag()
    }
}

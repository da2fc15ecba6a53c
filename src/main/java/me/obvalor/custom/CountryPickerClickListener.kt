package me.obvalor.custom

import android.view.View
import com.hbb20.CountryCodePicker

/**
 * Opens the CountryCodePicker when the input's start icon is tapped.
 */
class CountryPickerClickListener(
    private val ccp: CountryCodePicker,
) : View.OnClickListener {
    /**
     * Every start icon tap opens the country list; the tapped view is ignored.
     */
    override fun onClick(v: View?) {
        ccp.launchCountrySelectionDialog()
    }
}

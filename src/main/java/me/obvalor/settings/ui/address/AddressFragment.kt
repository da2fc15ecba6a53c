/*
 * Shows a postal address form in the settings screens, filled from and saved through
 * AddressViewModel. onActivityCreated wires it up: it copies each observed view model field into
 * its text field, shows or hides the loading dialog from the shared state, and binds the save
 * button. The country field takes the country picker's selected name or, when no stored name
 * exists, the name for the view model's country code. submitAddress marks each empty required
 * field red and calls saveAddress only when all of them are filled.
 */
package me.obvalor.settings.ui.address

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.layout_address.*
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hideKeyboard
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.resetBackgroundOnTextChange
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * BaseFragment is given R.layout.layout_address, and the view ids used below come from that layout
 * through the synthetic import.
 */
class AddressFragment : BaseFragment(R.layout.layout_address) {
    /**
     * Koin supplies the view model, scoped to this fragment.
     */
    override val viewModel: AddressViewModel by viewModel()

    // Every given view opens the country picker dialog on click
    private fun bindCountryPickerClicks(vararg views: View) {
        views.forEach {
            it.onClick { country_picker.launchCountrySelectionDialog() }
        }
    }

    private fun setupCountryPicker() {
        bindCountryPickerClicks(country_et, dropdown_countries)

        // Each change of the picker's selection writes its display name into country_et, so the
        // field holds a country name rather than a code.
        country_picker.setOnCountryChangeListener {
            country_et.setText(country_picker.selectedCountryName)
        }
    }

    private fun submitAddress() {
        // Each empty field is marked before returning, so the user sees every missing field after
        // one tap. address2_et is never checked and may be sent empty.
        var hasErrors = false

        if (address_et.text.isEmpty()) {
            address_et.error = "fields.address".getLabel.getRequiredField
            address_et.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_red)
            hasErrors = true
        }

        if (zip_code_et.text.isEmpty()) {
            zip_code_et.error = "fields.zipcode".getLabel.getRequiredField
            zip_code_et.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_red)
            hasErrors = true
        }

        if (country_et.text.isEmpty()) {
            country_et.error = "fields.country".getLabel.getRequiredField
            country_et.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_red)
            hasErrors = true
        }

        if (state_et.text.isEmpty()) {
            state_et.error = "fields.state".getLabel.getRequiredField
            state_et.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_red)

            hasErrors = true
        }

        // An empty city returns at once. By then the earlier checks have already marked their own
        // fields, so the outcome matches setting hasErrors.
        if (city_et.text.isEmpty()) {
            city_et.error = "fields.city".getLabel.getRequiredField
            city_et.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_red)
            return
        }

        if (hasErrors) return

        // Every value is sent as a plain string, and country is the displayed name from
        // country_et, not a code.
        viewModel.saveAddress(
            address = address_et.text.toString(),
            address2 = address2_et.text.toString(),
            country = country_et.text.toString(),
            zip = zip_code_et.text.toString(),
            state = state_et.text.toString(),
            city = city_et.text.toString()
        )

        view?.hideKeyboard()
    }

    private fun restoreCountry() {
        // Selects the picker entry for the stored code, then copies the name it resolves to into
        // the field.
        country_picker.setCountryForNameCode(viewModel.getCountryCode())
        country_et.setText(country_picker.selectedCountryName)
    }

    private fun setLabels() {
        nameAddress.text = "fields.address".getLabel
        address_et.hint = "fields.address-placeholder".getLabel
        nameAddress2.text = "fields.address2".getLabel
        address2_et.hint = "fields.address2-placeholder".getLabel
        nameZipCode.text = "fields.zipcode".getLabel
        zip_code_et.hint = "fields.zipcode-placeholder".getLabel
        nameCountry.text = "fields.country".getLabel
        country_et.hint = "fields.select-country".getLabel
        nameState.text = "fields.state".getLabel
        state_et.hint = "fields.state-placeholder".getLabel
        nameCity.text = "fields.city".getLabel
        city_et.hint = "fields.city-placeholder".getLabel
        save_address.text = "settings.address.submit".getLabel
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("settings.address.title".getLabel)

        // Pan mode shifts the window so the focused field stays above the soft keyboard, instead
        // of resizing the layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        viewModel.address.observe(viewLifecycleOwner, Observer {
            address_et.setText(it)
        })

        viewModel.address2.observe(viewLifecycleOwner, Observer {
            address2_et.setText(it)
        })

        viewModel.zip.observe(viewLifecycleOwner, Observer {
            zip_code_et.setText(it)
        })

        viewModel.addressState.observe(viewLifecycleOwner, Observer {
            state_et.setText(it)
        })

        viewModel.city.observe(viewLifecycleOwner, Observer {
            city_et.setText(it)
        })

        // A null or empty name falls back to restoreCountry, so the field is filled from the
        // stored code rather than left blank.
        viewModel.country.observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) {
                country_et.setText(it)
            } else {
                restoreCountry()
            }
        })

        viewModel.state.observe(viewLifecycleOwner, Observer {
            // LOADING shows the dialog, and both DATA and ERROR dismiss it. Any other state, or a
            // null value, leaves the dialog as it is.
            it?.let { state ->
                when (state) {
                    State.LOADING -> loadingDialog.show()
                    State.DATA, State.ERROR -> loadingDialog.dismiss()
                    else -> {}
                }
            }
        })

        save_address.onClick {
            submitAddress()
        }

        // Keeps the soft keyboard from opening on its own when the picker's dialog appears.
        country_picker.setDialogKeyboardAutoPopup(false)
        setupCountryPicker()
        setLabels()

        // Bind on text change
        address_et.resetBackgroundOnTextChange()
        zip_code_et.resetBackgroundOnTextChange()
        country_et.resetBackgroundOnTextChange()
        state_et.resetBackgroundOnTextChange()
        city_et.resetBackgroundOnTextChange()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Cicerone screen for navigation. Each getFragment call builds a new AddressFragment with no
     * arguments, and its data is then loaded through the view model's observed fields.
     */
    object AddressFragmentFactory : SupportAppScreen() {
        override fun getFragment(): AddressFragment {
            return AddressFragment()
        }
    }
}

/*
 * Shows a phone entry made of a country code picker and two text fields, and keeps the formatted
 * number and its validity in the RequestPaymentViewModel shared through the parent fragment. After
 * setInputInternationalNumber wires the layout, every edit of the carrier number field resets its
 * length cap and copies the picker's formatted full number into phoneInput. The picker's validity
 * callback separately feeds validPhone.
 */
package me.obvalor.card.ui.requestPayment.input

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.hbb20.CountryCodePicker
import me.obvalor.R
import me.obvalor.card.ui.requestPayment.RequestPaymentViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.save
import me.obvalor.core.setInputInternationalNumber
import me.obvalor.core.labelManager.getLabel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

class PhoneInputFragment: BaseFragment(R.layout.phone_input_fragment) {

    // Stored in the parent fragment's ViewModelStore, or in this fragment's own when there is no parent
    override val viewModel: RequestPaymentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Sharing the parent's store gives this fragment and its sibling input fragments one view
        // model instance.
        getKoin().getViewModel(
            ViewModelParameter(RequestPaymentViewModel::class, null, null, null, parentFragment?.viewModelStore ?: viewModelStore, null)
        )!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.nameSms).text = "request-payment.phone-label".getLabel

        setInputInternationalNumber(requireView().findViewById<LinearLayout>(R.id.my_phone_input), requireView().findViewById<CountryCodePicker>(R.id.country_picker), requireView().findViewById<EditText>(R.id.editText_countryCode), requireView().findViewById<EditText>(R.id.editText_carrierNumber))

        // Gets 0 when the parent, its view, or a view with that id is missing.
        requireView().findViewById<EditText>(R.id.editText_carrierNumber).nextFocusForwardId = parentFragment?.view?.findViewById<EditText>(R.id.nextButtonView)?.id ?: 0

        requireView().findViewById<EditText>(R.id.editText_carrierNumber).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Replaces the whole filter array on every edit, dropping any filter set earlier,
                // and caps input at the current hint length. A hint of 8 characters allows at most
                // 8, and the cap governs later input rather than trimming text already in the
                // field.
                requireView().findViewById<EditText>(R.id.editText_carrierNumber).filters = arrayOf(
                    InputFilter.LengthFilter(
                        requireView().findViewById<EditText>(R.id.editText_carrierNumber).hint.length
                    )
                )
                // The number is read from the picker, not from this EditText, so the saved value
                // follows the picker's formatting of country code plus carrier number.
                requireView().findViewById<CountryCodePicker>(R.id.country_picker).formattedFullNumber.save(viewModel.phoneInput)
            }
        })

        requireView().findViewById<CountryCodePicker>(R.id.country_picker).setPhoneNumberValidityChangeListener {
            // Stores the flag the picker reports each time the number changes between valid and
            // invalid.
            viewModel.validPhone.value = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

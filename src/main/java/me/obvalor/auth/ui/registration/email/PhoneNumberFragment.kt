/*
 * Collects a phone number as a country code plus a carrier number, checks it when the shared
 * registration view model emits the SMS tab event, and passes the full number to registerPhone.
 * onActivityCreated wires the input: the international number setup, a watcher that caps the
 * carrier number at its hint length, the event observer and the enter-key handling. A back press
 * calls exit on the view model, and hiding the menu clears the carrier number. A failed check
 * shows a warning built by showSnackbar.
 */
package me.obvalor.auth.ui.registration.email

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.hbb20.CountryCodePicker
import me.obvalor.R
import me.obvalor.auth.ui.registration.RegistrationViewModel
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseFragment
import me.obvalor.core.SnackbarState
import me.obvalor.core.clickEnterAndHideKeyboard
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.setInputInternationalNumber
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.annotation.KoinInternal

class PhoneNumberFragment : BaseFragment(R.layout.phoneNumberLayout) {

    // Shared with the grandparent fragment when there is one, otherwise scoped to this fragment
    @OptIn(KoinInternal::class)
    override val viewModel: RegistrationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy is unsynchronized, so it must be read only from the main thread; the non-null
        // assertion makes the first read throw if the root scope returns null.
        getKoin().scopeRegistry.rootScope.getViewModel(
            ViewModelParameter(
                RegistrationViewModel::class,
                null,
                null,
                null,
                parentFragment?.parentFragment?.viewModelStore ?: viewModelStore,
                null
            )
        )!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val myPhoneInput = requireView().findViewById<LinearLayout>(R.id.my_phone_input)
        val countryPicker = requireView().findViewById<CountryCodePicker>(R.id.country_picker)
        val countryRegionCode = requireView().findViewById<EditText>(R.id.editText_countryCode)
        val myCarrierNumber = requireView().findViewById<EditText>(R.id.editText_carrierNumber)
        setInputInternationalNumber(myPhoneInput, countryPicker, countryRegionCode, myCarrierNumber)

        val carrierNumber = requireView().findViewById<EditText>(R.id.editText_carrierNumber)
        // After every edit, the filters are replaced with one length cap equal to the current hint
        // length. Any other filters set on the field earlier are discarded. For example, a hint of
        // "6123 4567" (9 characters) allows at most 9 typed characters.
        carrierNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val carrierNumber = requireView().findViewById<EditText>(R.id.editText_carrierNumber)
                carrierNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(requireView().findViewById<EditText>(R.id.editText_carrierNumber).hint.length))
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Fires for every emitted event, but only TAB_SMS runs the checks below. The checks run in
        // order, and the first one that matches decides the outcome.
        viewModel.getAuthEventsType().observe(viewLifecycleOwner, Observer {
            val carrierNumber = requireView().findViewById<EditText>(R.id.editText_carrierNumber)
            val numero = carrierNumber.text
            val countryPicker = requireView().findViewById<CountryCodePicker>(R.id.country_picker)
            val fullNumber = countryPicker.fullNumberWithPlus

            if (it == AuthEventsTypes.TAB_SMS) {
                when {
                    numero.isEmpty() -> {
                        // An empty carrier number shows the required-field warning and nothing is
                        // registered.
                        showSnackbar(requireView(), "fields.phonenumber".getLabel.getRequiredField, SnackbarState.WARNING)
                    }
                    // The typed length must equal the hint length exactly, counting any spaces in
                    // the hint. With a 9-character hint, 8 typed characters show the phone
                    // validation warning.
                    numero.isNotEmpty() && requireView().findViewById<EditText>(R.id.editText_carrierNumber).text.length != requireView().findViewById<EditText>(R.id.editText_carrierNumber).hint.length -> {
                        showSnackbar(requireView(), "validation.phone".getLabel, SnackbarState.WARNING)
                    }
                    (requireView().findViewById<CountryCodePicker>(R.id.country_picker).fullNumberWithPlus.length <= 4 && !requireView().findViewById<CountryCodePicker>(R.id.country_picker).isValidFullNumber) -> {
                    }
                    // Reached only when the full number is longer than four characters or the
                    // picker reports it valid. A shorter invalid number matches the empty branch
                    // above, so nothing is shown or sent.
                    !Patterns.PHONE.matcher(fullNumber).matches() -> {
                        showSnackbar(requireView(), "validation.phone".getLabel, SnackbarState.WARNING)
                    }
                    else -> {
                        // Reached only after all the checks pass, so this is the only path that
                        // registers a number.
                        viewModel.registerPhone(fullNumber)
                    }
                }
            }
        })
        val carrierNumberFragment = requireView().findViewById<EditText>(R.id.editText_carrierNumber)
        carrierNumberFragment.clickEnterAndHideKeyboard()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed. While it is active, back presses call exit instead of the default back
        // navigation.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.exit()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // When the menu is hidden, any typed carrier number is cleared. Before the view exists,
        // the safe calls make this a no-op.
        if (!menuVisible) {
            view?.findViewById<EditText>(R.id.editText_carrierNumber)?.text?.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Shows the custom snackbar layout styled for the given state; tapping it slides it out
    private fun showSnackbar(view: View, message: String, state: SnackbarState) {
        // Throws if the fragment is not attached to a context.
        val context = context!!
        // The text is left empty because the inflated custom view carries the message. The
        // duration is then set to 5000 ms, which replaces LENGTH_SHORT.
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
        snackbar.duration = 5000
        // A transparent background lets only the inflated container's own background show.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(me.obvalor.core.R.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(me.obvalor.core.R.id.desc).text = message
        snackView.onClick {
            layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_left_to_right))
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(me.obvalor.core.R.id.container)
        val title = snackView.findViewById<TextView>(me.obvalor.core.R.id.title)
        val icon = snackView.findViewById<ImageView>(me.obvalor.core.R.id.icon)
        // The else branch covers WARNING and any other state, and it reuses the error icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_error))
            }
        }
        // Index 0 places the custom view before the snackbar's own text and action children.
        layout.addView(snackView, 0)
        // The slide-in animation is started just before show, and a tap plays the opposite slide
        // before dismissing.
        layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_right_to_left))
        snackbar.show()
    }

}

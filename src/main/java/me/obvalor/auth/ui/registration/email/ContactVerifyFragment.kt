/*
 * Shows the registration phone number or email from RegistrationViewModel in a bottom sheet that
 * the user cannot cancel, locked until they choose to change it, and lets them resend a
 * verification code. After the activity is created, initViews binds and disables the views. Then
 * an observer on the view model's email-or-phone value chooses the phone or email layout from the
 * auth events type key and wires both buttons. The send button passes the current value to
 * submitInput, which stores it, validates it by type, and either resends the code, notifies the
 * listener and dismisses, or shows a warning and reopens the field.
 */
package me.obvalor.auth.ui.registration.email

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hbb20.CountryCodePicker
import me.obvalor.R
import me.obvalor.auth.ui.registration.RegistrationViewModel
import me.obvalor.core.SnackbarState
import me.obvalor.core.clickEnterAndHideKeyboard
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.setInputInternationalNumber
import me.obvalor.core.snackbar
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

/**
 * The listener defaults to null, so a fragment built without create has no callback and the
 * onVerified calls in submitInput do nothing.
 */
class ContactVerifyFragment(private var listener: Listener? = null) : BottomSheetDialogFragment() {
    // Uses the view model store of the grandparent fragment when there is one, else this fragment's own
    val viewModel: RegistrationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().getViewModel(
            ViewModelParameter(
                RegistrationViewModel::class,
                null,
                null,
                null,
                parentFragment?.parentFragment?.viewModelStore ?: viewModelStore,
                null
            )
        )
    }
    /**
     * These are assigned in initViews, which runs in onActivityCreated; touching them before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var phoneInputLine: LinearLayout
    lateinit var phonePicker: CountryCodePicker
    lateinit var btnChangeNumber: Button
    lateinit var btnSendCode: Button
    lateinit var phoneInput: EditText
    lateinit var emailInput: EditText
    lateinit var attention: TextView

    private fun disableInputs(vararg inputField: EditText) {
        inputField.forEach {
            it.isEnabled = false
            it.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_disabled))
        }
    }

    /**
     * This also relabels the send button and hides the change button with INVISIBLE, which keeps
     * its space; the failure paths in submitInput then switch it to GONE.
     */
    private fun enableInputForEditing(inputField: EditText) {
        btnSendCode.text = "auth.verify.resendcode".getLabel
        btnChangeNumber.visibility = View.INVISIBLE
        inputField.isEnabled = true
        inputField.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_enabled))
    }

    /**
     * The input is handed to the view model before validation, so even a value that fails the
     * checks is stored there.
     */
    private fun submitInput(input: String) {
        viewModel.setEmailOrPhone(input)
        when (viewModel.getAuthEventsTypeKey()) {
            "phone" -> {
                // A phone number must match the pattern and its carrier field must be at least as
                // long as that field's hint. For example, with a 12-character hint, 8 typed
                // characters fail. The afterTextChanged filter caps the field at the hint length,
                // so a passing number is exactly that long.
                if (!Patterns.PHONE.matcher(input).matches() || input.isEmpty() || phoneInput.text.length < phoneInput.hint.length) {
                    "validation.phone".getLabel.snackbar(SnackbarState.WARNING, context!!, view!!).show()
                    // On a failed check the field is enabled and the cursor goes to the end, so
                    // the user can correct it in place.
                    enableInputForEditing(phoneInput)
                    // The country picker is unlocked too, so the country code can be corrected
                    // along with the number.
                    phonePicker.setCcpClickable(true)
                    btnChangeNumber.visibility = View.GONE
                    phoneInput.setSelection(phoneInput.text.length)
                } else {
                    viewModel.resendVerifyCodePhone(input)
                    listener?.onVerified()
                    this.dismiss()
                }
            }
            "email" -> {
                // An email passes only if it matches the address pattern and is not empty.
                if (!Patterns.EMAIL_ADDRESS.matcher(input).matches() || input.isEmpty()) {
                    "validation.email".getLabel.snackbar(SnackbarState.WARNING, context!!, view!!).show()
                    enableInputForEditing(emailInput)
                    btnChangeNumber.visibility = View.GONE
                    // The input was read from emailInput, so its length puts the cursor at the end
                    // of the field.
                    emailInput.setSelection(input.length)
                } else {
                    viewModel.resendVerifyCodeEmail(input)
                    listener?.onVerified()
                    this.dismiss()
                }
            }
            else -> {
                // Any other type key skips validation and resending but still reports success and
                // closes.
                listener?.onVerified()
                this.dismiss()
            }
        }
    }

    private fun initViews() {
        phoneInputLine = requireView().findViewById(R.id.my_phone_input)
        phonePicker = requireView().findViewById(R.id.country_picker)
        btnChangeNumber = requireView().findViewById(R.id.btn_change_number)
        btnSendCode = requireView().findViewById(R.id.btn_send_code)
        phoneInput = requireView().findViewById(R.id.editText_carrierNumber)
        emailInput = requireView().findViewById(R.id.email_input)
        attention = requireView().findViewById(R.id.attention)

        // The country code field is linked to the input line, picker and carrier number field
        // through setInputInternationalNumber.
        requireView().findViewById<EditText>(R.id.editText_countryCode).apply {
            setInputInternationalNumber(
                phoneInputLine, phonePicker, this, requireView().findViewById(R.id.editText_carrierNumber)
            )
        }
        requireView().findViewById<EditText>(R.id.editText_carrierNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // After every edit the carrier field's maximum length is reset to its hint length.
            // With a 12-character hint, a 13th character is rejected.
            override fun afterTextChanged(editable: Editable) {
                requireView().findViewById<EditText>(R.id.editText_carrierNumber).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(requireView().findViewById<EditText>(R.id.editText_carrierNumber).hint.length))
            }
        })
        // Both fields start read-only and the picker is locked until the user presses the change
        // button.
        disableInputs(phoneInput, emailInput)
        phonePicker.setCcpClickable(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back press and outside taps cannot close the sheet, so it closes only through the
        // dismiss calls in submitInput.
        isCancelable = false
        initViews()
        // Each emitted value shows the change button again and rebinds the labels and button
        // handlers for the current type key.
        viewModel.getEmailOrPhone().observe(viewLifecycleOwner, Observer {
            btnChangeNumber.visibility = View.VISIBLE

            if (viewModel.getAuthEventsTypeKey() == "phone") {
                with(requireView().findViewById<TextView>(R.id.labelInputVerify)) { text = "auth.confirm.phone.title".getLabel }
                btnChangeNumber.text = "auth.confirm.phone.change".getLabel
                btnSendCode.text = "auth.verify.resendcode".getLabel
                attention.text = "auth.confirm.phone.notes".getLabel

                phoneInputLine.visibility = View.VISIBLE
                phonePicker.visibility = View.VISIBLE
                phoneInput.visibility = View.VISIBLE

                // The stored full number is loaded into the picker and its carrier field.
                phonePicker.setFullNumber(it)
                btnChangeNumber.onClick {
                    enableInputForEditing(phoneInput)
                    phonePicker.setCcpClickable(true)
                }
                btnSendCode.onClick {
                    // The submitted value is the picker's full number with a leading plus, not
                    // just the carrier field's text.
                    submitInput(phonePicker.getFullNumberWithPlus())
                }
                phoneInput.clickEnterAndHideKeyboard()
            } else {
                with(requireView().findViewById<TextView>(R.id.labelInputVerify)) { text = "auth.confirm.email.title".getLabel }
                btnChangeNumber.text = "auth.confirm.email.change".getLabel
                btnSendCode.text = "auth.verify.resendcode".getLabel
                attention.text = "auth.confirm.email.notes".getLabel

                emailInput.visibility = View.VISIBLE
                // The stored email is placed in the still-disabled field so the user can review
                // it.
                emailInput.setText(it)
                btnChangeNumber.onClick {
                    enableInputForEditing(emailInput)
                }
                btnSendCode.onClick {
                    submitInput(emailInput.text.toString())
                }
                emailInput.clickEnterAndHideKeyboard()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_verify, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * onVerified is called right before the sheet dismisses itself, after a successful resend or
     * for an unknown type key.
     */
    interface Listener {
        fun onVerified()
    }


    companion object Factory {
        /**
         * The listener is passed to the constructor, so the callback is set from the start.
         */
        fun create(listener: Listener) = ContactVerifyFragment(listener)
    }
}

/*
 * Collects one payment recipient and posts it to the shared SendPaymentViewModel's message event.
 * The recipient is a username, an email address or an international phone number, chosen by
 * contactType. onActivityCreated wires the phone picker, the text watchers and paste handling,
 * then calls setupTypeField to show the matching input. submitField is public and is not called
 * inside this class; it validates the input and posts the value. Invalid input paints the field
 * with an error background and shows a custom snackbar, and the next edit restores the normal
 * background through the watchers.
 */
package me.obvalor.card.ui.sendPayment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.hbb20.CountryCodePicker

import me.obvalor.R
import me.obvalor.core.R as CoreR
import me.obvalor.core.SnackbarState
import me.obvalor.core.areFieldsEmpty
import me.obvalor.core.hideKeyboard
import me.obvalor.core.isValidEmail
import me.obvalor.core.removeAllWhiteSpaceCharacters
import me.obvalor.core.setInputInternationalNumber
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.onPastListener
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.view.CutCopyPasteEditText

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

/**
 * contactType decides which input is shown and how submitField validates it, argValue prefills
 * only the username field, and tabTitle is not read inside this class.
 */
class ContactInputFragment(
    val contactType: SendMethod,
    val tabTitle: String,
    private val argValue: String = ""
) : Fragment() {
    // Uses the parent fragment's view model store, or this fragment's own when there is no parent
    val viewModel: SendPaymentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val store = parentFragment?.viewModelStore ?: viewModelStore
        // Koin resolves the view model from the chosen store, so every ContactInputFragment under
        // the same parent gets the same SendPaymentViewModel instance and shares its message
        // event.
        getKoin().getViewModel(ViewModelParameter(SendPaymentViewModel::class, null, null, null, store, null))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.contact_input_fragment, container, false)

    private fun setupTypeField() {
        // Used as an expression, this when must cover every SendMethod value, so adding a value to
        // SendMethod requires a new label branch here.
        requireView().findViewById<TextView>(R.id.type_title).text = when (contactType) {
            SendMethod.USER_NAME -> "fields.username".getLabel
            SendMethod.SMS -> "fields.phonenumber".getLabel
            SendMethod.EMAIL -> "fields.email".getLabel
        }

        // SMS hides the free-text field and shows the phone layout; only USER_NAME is prefilled
        // with argValue, and EMAIL starts empty.
        if (contactType == SendMethod.SMS) {
            requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.phone_layout).visibility = View.VISIBLE
        } else if (contactType == SendMethod.USER_NAME) {
            requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).setText(argValue)
        }

        val typeField = requireView().findViewById<CutCopyPasteEditText>(R.id.type_field)
        if (contactType == SendMethod.USER_NAME) {
            typeField.hint = "fields.username-placeholder".getLabel
        } else {
            requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            typeField.hint = "fields.email-placeholder".getLabel
        }
    }

    private fun validatePhoneInput(): Boolean {
        val phoneNumber = requireView().findViewById<EditText>(R.id.phone_number)
        var phoneNumberIsValid = true
        // The expected length is the hint's length, the same value the length filter uses. For a
        // hint of 9 characters, typing 8 digits fails with the phone validation message, while
        // typing 9 digits passes. The isEmpty check is already covered by isBlank.
        if (phoneNumber.text.isEmpty() || phoneNumber.text.isBlank() || phoneNumber.text.length != phoneNumber.hint.length) {
            // Both branches set the same error drawable and differ only in which view supplies the
            // context.
            if (phoneNumber.text.isBlank()) {
                val phoneLayout = requireView().findViewById<LinearLayout>(R.id.phone_layout)
                phoneLayout.background =
                        ContextCompat.getDrawable(phoneLayout.context, R.drawable.background_field_error)
            } else {
                val phoneLayout = requireView().findViewById<LinearLayout>(R.id.phone_layout)
                phoneLayout.background =
                        ContextCompat.getDrawable(phoneNumber.context, R.drawable.background_field_error)
            }
            // Blank input gets the "required" message, and input of the wrong length gets the
            // phone format message.
            showSnackbar(
                if (phoneNumber.text.isBlank()) "fields.phonenumber".getLabel.getRequiredField else "validation.phone".getLabel,
                SnackbarState.WARNING
            )
            phoneNumberIsValid = false
        } else {
            // On success the selected country's name code is stored through setSendKey before
            // submitField posts the number.
            viewModel.setSendKey(requireView().findViewById<CountryCodePicker>(R.id.country_picker).selectedCountryNameCode)
        }
        return phoneNumberIsValid
    }

    /**
     * Each contact type posts its value to the message event; SMS and EMAIL first validate and
     * return without posting on failure.
     */
    fun submitField() {
        if (contactType == SendMethod.SMS) {
            val isValid = validatePhoneInput()
            // Nothing is posted on failure: an empty contact would put "required" over the message shown.
            if (isValid) {
                // The picker's full number, with its plus prefix, is posted only after validation
                // has stored the country code.
                viewModel.getMessageEvent().value =
                    requireView().findViewById<CountryCodePicker>(R.id.country_picker).fullNumberWithPlus.toString()
            }
        } else if(contactType == SendMethod.USER_NAME){
            // The result of areFieldsEmpty is not read, so the username text is posted next in
            // every case, including when it is empty.
            areFieldsEmpty(*arrayOf<EditText>(requireView().findViewById<CutCopyPasteEditText>(R.id.type_field)))
            viewModel.getMessageEvent().value = requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).text.toString()
        }else if (contactType == SendMethod.EMAIL){
            areFieldsEmpty(*arrayOf<EditText>(requireView().findViewById<CutCopyPasteEditText>(R.id.type_field)))
            // Validation checks the trimmed text, while the value posted below is the untrimmed
            // text.
            if (!requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).text.toString().trim().isValidEmail()) {
                showSnackbar(
                    "validation.email".getLabel,
                    SnackbarState.WARNING
                )
                requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.background_field_error
                )
                // Returning here skips posting, so observers of the message event see no value for
                // an invalid email.
                return
            }
            viewModel.getMessageEvent().value = requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).text.toString()
        }

    }

    /** Shows the custom snackbar layout with the given message, styled after [state]. */
    private fun showSnackbar(message: String, state: SnackbarState) {
        // The !! operators throw if the fragment is detached or has no view, so this may only run
        // while the view exists.
        val context = this.context!!
        val view = this.view!!
        // The text is empty because the inflated custom layout below supplies all visible content.
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
        // The duration is set to 5000 ms, which replaces the LENGTH_SHORT passed to make.
        snackbar.duration = 5000
        // A transparent background lets the custom container's own drawable show instead of the
        // default snackbar colour.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(CoreR.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(CoreR.id.desc).text = message
        // Tapping the snackbar plays the slide-out animation and then dismisses it immediately,
        // without waiting for the timeout.
        snackView.onClick {
            snackbarLayout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_left_to_right)
            )
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(CoreR.id.container)
        val title = snackView.findViewById<TextView>(CoreR.id.title)
        val icon = snackView.findViewById<ImageView>(CoreR.id.icon)
        // The else branch covers WARNING and any other state, and it reuses the error icon with
        // the warning background and title.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_error))
            }
        }
        // Index 0 places the custom view before the snackbar layout's existing children.
        snackbarLayout.addView(snackView, 0)
        snackbarLayout.startAnimation(
            AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_right_to_left)
        )
        snackbar.show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val phoneLayout = requireView().findViewById<LinearLayout>(R.id.phone_layout)
        val phoneCode = requireView().findViewById<CountryCodePicker>(R.id.country_picker)
        val phoneLabel = requireView().findViewById<EditText>(R.id.editText_countryCode)
        val phoneNumber = requireView().findViewById<EditText>(R.id.phone_number)

        // The international number setup runs before the watchers are added, so the watchers
        // observe edits made after that setup.
        setInputInternationalNumber(phoneLayout, phoneCode, phoneLabel, phoneNumber)
        phoneNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // After each edit, the filter is rebuilt from the current hint length. If the hint
                // is 9 characters, input is capped at 9, and a hint change takes effect on the
                // next keystroke.
                requireView().findViewById<EditText>(R.id.phone_number).filters = arrayOf(
                    InputFilter.LengthFilter(
                        requireView().findViewById<EditText>(R.id.phone_number).hint.length
                    )
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        // setupTypeField runs here because it calls requireView, which needs the view to exist.
        setupTypeField()

        phoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Any edit to the phone number replaces the error background with the normal one,
                // clearing the state set by validatePhoneInput.
                val phoneLayout = requireView().findViewById<LinearLayout>(R.id.phone_layout)
                phoneLayout.background = ContextCompat.getDrawable(
                    requireView().findViewById<EditText>(R.id.phone_number).getContext(),
                    R.drawable.background_field
                )
            }
        })

        val typeField = requireView().findViewById<CutCopyPasteEditText>(R.id.type_field)
        typeField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Editing the type field likewise clears an error background left by email validation.
            override fun afterTextChanged(p0: Editable?) {
                requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).background = ContextCompat.getDrawable(
                    requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).getContext(),
                    R.drawable.background_field
                )
            }
        })

        // A paste replaces the whole field with the pasted text stripped of whitespace, so " john
        // doe " becomes "johndoe".
        typeField.onPastListener {
            requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).setText(
                it.toString().removeAllWhiteSpaceCharacters()
            )
            // The cursor is moved to the end only when text remains, which avoids calling
            // setSelection on an empty field.
            if (!requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).getText().isNullOrEmpty()) {
                requireView().findViewById<CutCopyPasteEditText>(R.id.type_field)
                    .setSelection(requireView().findViewById<CutCopyPasteEditText>(R.id.type_field).text!!.length)
            }
        }

        val layout = requireView().findViewById<LinearLayout>(R.id.container)
        // Tapping the container hides the soft keyboard.
        layout.onClick {
            view?.hideKeyboard()
        }
    }

    /**
     * Only the superclass behaviour runs here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

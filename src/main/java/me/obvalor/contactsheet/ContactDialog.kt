/*
 * Shows a bottom sheet that displays a phone number or email address read-only, lets the user
 * unlock it for editing, and asks the caller to send the code again. Construction inflates the
 * layout, binds views for the chosen contact type, applies localized labels, then wires the
 * buttons and the keyboard Done action to the caller's callback. The callback receives the input
 * field, the country picker and the phone row. updateContact stores a new value and rebinds so the
 * field shows it.
 */
package me.obvalor.contactsheet

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hbb20.CountryCodePicker
import me.obvalor.common.R
import me.obvalor.core.ContactType
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hideKeyboard
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.setInputInternationalNumber
import me.obvalor.core.show
import timber.log.Timber

class ContactDialog(
    private val fragment: Fragment,
    private val parentViewType: ContactType,
    private val resendCodeClickListener:(EditText, CountryCodePicker, LinearLayout) -> Unit
): BottomSheetDialog(fragment.requireContext(),
    R.style.BottomSheetDialogTheme) {

    /**
     * Inflated once with no parent; the same view tree is reused by every bindViews call and set
     * as the dialog content at the end of init.
     */
    private val rootView:View = LayoutInflater.from(this.context).inflate(R.layout.resend_code_sheet, null, false)
    /**
     * Starts empty, so the field is blank until updateContact supplies a value.
     */
    private var contact: String = ""
    private lateinit var sheetTitle: TextView
    private lateinit var attention: TextView
    private lateinit var contactEt: EditText
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var countryCodeEt: EditText
    private lateinit var phoneLayout:LinearLayout
    private lateinit var changeContactBt:Button
    private lateinit var resendCodeBt:Button

    init {
        // Changes the host activity's window, not the dialog's, so the screen pans to keep the
        // focused field visible when the keyboard opens.
        fragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        bindViews()
        applyLabelsForType()
        changeContactBt.onClick {
            contactEt.isEnabled = true
            contactEt.isFocusable = true
            contactEt.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(contactEt, InputMethodManager.SHOW_IMPLICIT)

            // setSelection throws if the index is past the current text. For example, a contact of
            // length 8 that the user has cut to 5 characters throws, and the exception is only
            // logged.
            try {
                contactEt.setSelection(contact.length)
            } catch (t: Exception) {
                Timber.d(t.localizedMessage)
            }
        }
        resendCodeBt.onClick { invokeResendListener() }
        contactEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                invokeResendListener()
                rootView.hideKeyboard()
            }
            // Returning false leaves the action unconsumed, so the editor's default Done handling
            // still runs after the callback.
            false
        }
        setContentView(rootView)
    }

    private fun bindViews(){
        sheetTitle = rootView.findViewById(R.id.sheet_title)
        // PHONE reads the phone field and reveals its row; every other type uses the email field.
        contactEt = if (parentViewType == ContactType.PHONE){
            val phoneLy:LinearLayout = rootView.findViewById(R.id.phone_layout)
            phoneLy.show()
            rootView.findViewById(R.id.resend_phone_et)
        }else{
            val contactEmail: TextView = rootView.findViewById(R.id.resend_email_et)
            contactEmail.show()
            rootView.findViewById(R.id.resend_email_et)
        }

        countryCodeEt = rootView.findViewById(R.id.country_code_et)
        countryCodePicker = rootView.findViewById(R.id.resend_country_picker)
        phoneLayout = rootView.findViewById(R.id.phone_layout)
        changeContactBt = rootView.findViewById(R.id.change_contact)
        resendCodeBt = rootView.findViewById(R.id.resend_code)

        val phoneEt: EditText = rootView.findViewById(R.id.resend_phone_et)
        contactEt.show()
        // Runs again on each rebind, so the field is reset to the stored contact and locked until
        // change is tapped.
        contactEt.setText(contact)
        contactEt.isEnabled = false

        attention = rootView.findViewById(R.id.attention_tv)
    }

    /**
     * Any type other than PHONE or EMAIL only gets the resend button label.
     */
    private fun applyLabelsForType() {
        if (parentViewType == ContactType.PHONE){

            sheetTitle.text = "auth.confirm.phone.title".getLabel
            contactEt.visibility = View.VISIBLE
            contactEt.inputType = InputType.TYPE_CLASS_PHONE
            attention.text = "auth.confirm.phone.notes".getLabel
            changeContactBt.text = "auth.confirm.phone.change".getLabel
            // Links the country picker and code field to the phone field for international input.
            setInputInternationalNumber(
                phoneLayout, countryCodePicker, countryCodeEt, contactEt)
        }else if (parentViewType == ContactType.EMAIL){

            sheetTitle.text = "auth.confirm.email.title".getLabel
            phoneLayout.visibility = View.GONE
            attention.text = "auth.confirm.email.notes".getLabel
            changeContactBt.text = "auth.confirm.email.change".getLabel
            contactEt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        }
        resendCodeBt.text = "auth.verify.resendcode".getLabel
    }

    /**
     * Looks up the same button that resendCodeBt holds.
     */
    fun getResendCodeView(): View = rootView.findViewById(R.id.resend_code)

    private fun invokeResendListener() {
        resendCodeClickListener(contactEt, countryCodePicker, phoneLayout)
    }

    /**
     * countryCode is used as a country name code; null or blank leaves the picker's selection
     * unchanged.
     */
    fun updateContact(contact: String, countryCode: String? = null) {
        this.contact = contact
        if (!countryCode.isNullOrBlank()) {
            countryCodePicker.setDefaultCountryUsingNameCode(countryCode)
            countryCodePicker.resetToDefaultCountry()
        }
        // Finds the same inflated views again, so the listeners set in init stay attached; the
        // labels are not reapplied.
        bindViews() // Rebind with the new contact
    }
}

/*
 * Runs a bottom sheet that collects a phone number or email and passes it to callbacks supplied by
 * the caller, then switches to a verification-code step with a resend countdown. The caller
 * answers the send callback by calling onContactAdded. That call locks the contact inputs, shows
 * the code field, stores the server's wait in ResendWaitStore and restarts the countdown. When the
 * countdown ends, the time indicator becomes a resend link that opens a ContactDialog, and a
 * contact entered there goes out through the resend callback. Setting a dismiss listener resets
 * the sheet to its first step.
 */
package me.obvalor.contactsheet

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hbb20.CountryCodePicker
import me.obvalor.core.ContactType
import me.obvalor.core.CountDownTimer
import me.obvalor.core.hide
import me.obvalor.core.hideKeyboard
import me.obvalor.core.setInputInternationalNumber
import me.obvalor.core.show
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.main.R
import me.obvalor.model.AddContact

/**
 * The three callbacks receive the live views rather than their text, so the caller reads the input
 * itself. parentViewType fixes, for the whole lifetime of the sheet, which input, labels and
 * backgrounds are used.
 */
class ContactSheetDialog(
    private val fragment: Fragment,
    private val sendContactClickListener: (EditText, CountryCodePicker, LinearLayout) -> Unit,
    private val sendCodeClickListener: (EditText, CountryCodePicker, EditText, String) -> Unit,
    private val resendCodeClickListener: (EditText, CountryCodePicker, LinearLayout) -> Unit,
    private val parentViewType: ContactType
) : BottomSheetDialog(fragment.requireContext(), R.style.MainStyle) {

    /**
     * Built from the stored wait. onContactAdded writes the new wait to the store and rebuilds
     * the timer before starting it, and later starts reuse that total.
     */
    private var countdownTimer: CountDownTimer = createCountdownTimer()

    /**
     * Reads its total from ResendWaitStore when it is built, so a timer only reflects a new wait
     * after it is rebuilt. Each one-second tick goes to updateCountdownText, and the end goes to
     * showResendLink.
     */
    private fun createCountdownTimer(): CountDownTimer {
        return CountDownTimer(
            millis = ResendWaitStore.getWaitMillis(),
            interval = 1_000,
            onFinishListener = { showResendLink(it) },
            onTickListener = { updateCountdownText(it) }
        )
    }

    /**
     * Stays empty until onContactAdded copies it from the response; submitCode passes whatever
     * value is current.
     */
    private var verifyToken = ""
    /**
     * Seconds still to display. updateCountdownText shows this value and then decrements it, so it
     * is reset before every start of the timer.
     */
    private var remainingSeconds: Long = ResendWaitStore.getWaitMillis() / 1_000
    /**
     * Applied to remainingSeconds on each tick and replaced by addContact.countdown; with the
     * default "%s", a value of 42 shows as "42".
     */
    private var countdownFormat = "%s"

    // Views
    private lateinit var noteTv: TextView
    private lateinit var resendSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var sheetTitle: TextView
    private lateinit var contactLabel: TextView
    private lateinit var contactEt: EditText
    private lateinit var countryCodeEt: EditText
    private lateinit var contactState: TextView
    private lateinit var codeEt: EditText
    private lateinit var exitBt: ImageView
    private lateinit var timeIndicator: TextView
    private lateinit var sendContactBt: TextView
    private lateinit var sendCodeBt: TextView
    private lateinit var phoneLayout: LinearLayout
    private lateinit var countryCodePicker: CountryCodePicker


    /**
     * Created lazily, and bindViews forces the creation through setCancelable. Its callback sends
     * a contact entered for a resend to onResendContactEntered.
     */
    private val sheetDialog: ContactDialog by lazy {
        ContactDialog(fragment, parentViewType) { resendContactEt, resendCountryCodePicker, resendPhoneLayout ->
            onResendContactEntered(resendContactEt, resendCountryCodePicker, resendPhoneLayout)
        }
    }

    /**
     * Inflated with no parent and attached only by setContentView in init; it is declared above
     * init so it already exists when bindViews runs.
     */
    private val sheetView = LayoutInflater.from(context).inflate(R.layout.contact_sheet, null, false)

    /**
     * Turns the countdown text into a clickable resend link coloured mainThird;
     * onResendContactEntered restores the mainFirst colour.
     */
    private fun showResendLink(time: Int) {
        // The timer is built in a field initializer before any view is bound, so the callbacks
        // check the view first.
        if (!::timeIndicator.isInitialized) return
        timeIndicator.text = "auth.verify.resendcode".getLabel
        timeIndicator.setTextColor(ContextCompat.getColor(context, R.color.mainThird))
        timeIndicator.isClickable = true
    }

    private fun updateCountdownText(time: Long) {
        // Example: with remainingSeconds at 3, the ticks show 3, 2, 1 and 0 and leave -1, after
        // which the guard stops further updates.
        if (remainingSeconds >= 0 && ::timeIndicator.isInitialized) {
            timeIndicator.text = String.format(countdownFormat, remainingSeconds--)
        }
    }

    init {
        // Makes the host activity's window pan instead of resize when the soft keyboard opens.
        fragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The views must be bound before configureForType and the listeners below use them.
        bindViews()
        configureForType()

        // --- Event Listeners ---
        exitBt.onClick { dismiss() }

        sendContactBt.onClick { submitContact() }

        sendCodeBt.onClick { submitCode() }

        // Only reachable once showResendLink has made the indicator clickable. The resend dialog
        // is prefilled with the current contact, plus the selected country's name code for phones.
        timeIndicator.onClick {
            if (parentViewType == ContactType.PHONE) {
                sheetDialog.updateContact(contactEt.text.toString(), countryCodePicker.selectedCountryNameCode)
            } else if (parentViewType == ContactType.EMAIL) {
                sheetDialog.updateContact(contactEt.text.toString())
            }
            sheetDialog.show()
        }

        setContentView(sheetView)
    }

    private fun bindViews() {
        sheetTitle = sheetView.findViewById(R.id.sheet_title)
        contactLabel = sheetView.findViewById(R.id.contact_label)
        exitBt = sheetView.findViewById(R.id.exit)
        sendContactBt = sheetView.findViewById(R.id.send_contact_tv)
        sendCodeBt = sheetView.findViewById(R.id.confirm_code_tv)
        codeEt = sheetView.findViewById(R.id.confirm_code_et)
        countryCodePicker = sheetView.findViewById(R.id.country_picker)
        // Only the input that matches parentViewType is bound, and configureForType reveals it.
        contactEt = if (parentViewType == ContactType.PHONE) {
            sheetView.findViewById(R.id.phone_et)
        } else {
            sheetView.findViewById(R.id.email_et)
        }
        countryCodeEt = sheetView.findViewById(R.id.country_code_et)
        noteTv = sheetView.findViewById(R.id.note_tv)
        phoneLayout = sheetView.findViewById(R.id.phone_layout)
        timeIndicator = sheetView.findViewById(R.id.time_indicator)
        contactState = sheetView.findViewById(R.id.contact_state)

        resendSheetBehavior = BottomSheetBehavior.from(sheetView.findViewById(R.id.resend_code_sheet_layout))
        sheetDialog.setCancelable(true)
        // The resend area inside the sheet layout starts hidden.
        resendSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Closes the resend dialog, puts the focus and the soft keyboard on the code field, and
     * restarts the countdown.
     */
    private fun showCodeEntry() {
        sheetDialog.dismiss()
        codeEt.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(codeEt, InputMethodManager.SHOW_IMPLICIT)
        restartCountdown()
    }

    private fun onResendContactEntered(
        resendContactEt: EditText,
        resendCountryCodePicker: CountryCodePicker,
        resendPhoneLayout: LinearLayout
    ) {
        // Copies the resent contact into the main field so that both fields hold the same contact.
        contactEt.setText(resendContactEt.text.toString())
        // Undoes the mainThird link colour that showResendLink set.
        timeIndicator.setTextColor(ContextCompat.getColor(context, R.color.mainFirst))
        resendCodeClickListener(resendContactEt, resendCountryCodePicker, resendPhoneLayout)
    }

    /**
     * Reuses the current timer, whose total was fixed when onContactAdded built it. The seconds
     * are re-read from the store, which onContactAdded has already updated.
     */
    private fun restartCountdown() {
        countdownTimer.cancel()
        remainingSeconds = ResendWaitStore.getWaitMillis() / 1_000
        countdownTimer.start()
    }

    /**
     * Hides the contact button so that only the code step stays actionable, and passes the stored
     * verifyToken along with the views.
     */
    private fun submitCode() {
        sendContactBt.visibility = View.GONE
        sendCodeClickListener(codeEt, countryCodePicker, contactEt, verifyToken)
        sheetView.hideKeyboard()
    }

    private fun submitContact() {
        sendContactClickListener(contactEt, countryCodePicker, phoneLayout)
    }

    /**
     * Reads the stored wait, which may be the old one; onContactAdded overwrites remainingSeconds
     * with the new value right afterwards.
     */
    private fun showTimeIndicator() {
        timeIndicator.visibility = View.VISIBLE
        remainingSeconds = ResendWaitStore.getWaitMillis() / 1_000
    }

    // --- UI Configuration ---
    private fun configureForType() {
        // Phone mode shows the picker layout and wires the picker, code field and number field
        // together. Email mode only restyles the plain text field.
        if (parentViewType == ContactType.PHONE) {
            sheetTitle.text = "settings.phone.add-title".getLabel
            contactLabel.text = "fields.phonenumber".getLabel
            phoneLayout.visibility = View.VISIBLE

            setInputInternationalNumber(
                my_phone_input = phoneLayout,
                picker = countryCodePicker,
                code = countryCodeEt,
                number = contactEt
            )
        } else if (parentViewType == ContactType.EMAIL) {
            contactEt.visibility = View.VISIBLE
            contactEt.hint = "fields.email-placeholder".getLabel
            contactEt.setBackgroundResource(R.drawable.email_input_background)

            sheetTitle.text = "settings.email.add-title".getLabel
            contactLabel.text = "fields.email".getLabel
        }

        // Any type other than PHONE falls back to the email label keys.
        val labels = if (parentViewType == ContactType.PHONE) "settings.phone" else "settings.email"
        contactState.text = "$labels.add-description".getLabel

        sendContactBt.text = "$labels.add-submit".getLabel
        sendCodeBt.text = "$labels.add-submit".getLabel
        noteTv.text = "auth.verify.notes".getLabel
        codeEt.hint = "auth.verify.input-label".getLabel

        sendContactBt.show()
        timeIndicator.setTextColor(ContextCompat.getColor(context, R.color.mainFirst))

        // Clears and re-enables the contact field and hides the code-step views, so a reset from
        // setOnDismissListener returns the sheet to its first step.
        contactEt.text.clear()
        contactEt.isEnabled = true
        timeIndicator.hide(); codeEt.hide(); sendCodeBt.hide(); noteTv.hide()
    }

    /**
     * Unlocks what onContactAdded disabled and applies the enabled background; the phone branch
     * also restores the country picker.
     */
    fun enableInputs() {
        if (parentViewType == ContactType.PHONE) {
            phoneLayout.setBackgroundResource(R.drawable.input_enabled_background)
            contactEt.isEnabled = true
            countryCodePicker.isClickable = true
            countryCodePicker.isEnabled = true
        } else if (parentViewType == ContactType.EMAIL) {
            contactEt.isEnabled = true
            contactEt.setBackgroundResource(R.drawable.input_enabled_background)
        }
    }

    /**
     * The new wait is written to the store before the timer is rebuilt, because
     * createCountdownTimer reads the store. Example: a waitTime of 60 stores 60000 ms and sets
     * remainingSeconds to 60, so the first tick formats countdown with 60.
     */
    fun onContactAdded(addContact: AddContact) {
        timeIndicator.isClickable = false
        countryCodePicker.isClickable = false
        countryCodePicker.isEnabled = false
        contactEt.isEnabled = false

        codeEt.background = ContextCompat.getDrawable(context, R.drawable.code_input_background)
        codeEt.text.clear()

        sheetView.hideKeyboard()
        contactState.text = addContact.message
        showTimeIndicator()

        sendContactBt.hide(); codeEt.show(); noteTv.show(); sendCodeBt.show()

        // This text stays until the first tick replaces it with the countdown format.
        timeIndicator.text = "auth.verify.retry-after".getLabel.replace("{field}", addContact.waitTime.toString())

        ResendWaitStore.setWaitMillis(addContact.waitTime * 1_000L)
        countdownTimer.cancel()
        countdownTimer = createCountdownTimer()
        remainingSeconds = addContact.waitTime.toLong()
        countdownFormat = addContact.countdown
        verifyToken = addContact.verifyToken

        countdownTimer.start()

        // When this call answers a resend made while the ContactDialog is open, showCodeEntry
        // closes that dialog and restarts the countdown from the value just stored.
        if (sheetDialog.isShowing) showCodeEntry()
    }

    /**
     * Returns the window of the dialog on top: the resend dialog while it is showing, otherwise
     * this sheet, or null if that dialog has no window.
     */
    fun getRootDecorView(): View? {
        return if (sheetDialog.isShowing) sheetDialog.window?.decorView
        else this.window?.decorView
    }

    /**
     * The checks run in order, so an open resend dialog wins over either button, and the whole
     * sheet is the fallback when neither button is visible.
     */
    fun getVisibleActionView(): View {
        return when {
            sheetDialog.isShowing -> sheetDialog.getResendCodeView()
            sendContactBt.visibility == View.VISIBLE -> sendContactBt
            sendCodeBt.visibility == View.VISIBLE -> sendCodeBt
            else -> sheetView
        }
    }

    /**
     * Runs each time a listener is set: the form returns to its first step and the countdown
     * stops.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        configureForType()
        countdownTimer.cancel()
    }
}

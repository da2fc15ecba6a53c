/*
 * Shows a dialog with a four-digit PIN keypad and, depending on the action passed in its
 * arguments, checks the entry against the stored PIN, sets a new PIN over two rounds, replaces it,
 * or clears it. Each digit fills the next display cell and is appended to pinToCompare, so the two
 * stay in step. The fourth digit schedules submitPin, which branches on action and may switch
 * CHANGE to CREATE and relabel the screen through updateUiForAction. Biometric success reaches the
 * same outcomes as a matching PIN. Results leave through the two callbacks, and a view-model state
 * observer shows a loading dialog and closes on DATA or ERROR.
 */
package me.obvalor.pincode

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.obvalor.core.IAppActivity
import me.obvalor.core.LoadingDialog
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.details.ui.AskDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The empty primary constructor lets the framework recreate the fragment; callbacks are set only
 * by the secondary constructor, so a recreated instance keeps the no-op defaults.
 */
class PinCodeFragment() : DialogFragment(), View.OnClickListener {

    companion object {

        private const val CAN_FINISH = "can_finish"
        private const val PINCODE_ACTION_BUNDLE_KEY = "pincode_action"

        /**
         * Create PinCode dialog
         *
         * @param pinCodeResult Called with true after a successful pin-code check.
         * @param pinCodeScreenClosed Callback for the closed pin-code screen.
         * @param canFinish True if the back key finishes the host activity.
         * @param actionPinCode Pin-code action the dialog runs.
         */
        fun create(
            pinCodeResult: (Boolean) -> Unit,
            pinCodeScreenClosed: () -> Unit,
            canFinish: Boolean,
            actionPinCode: Serializable
        ): PinCodeFragment {
            // Callbacks go in fields through the secondary constructor, while canFinish and the
            // action go in the arguments bundle, which onViewCreated reads back.
            val dialog = PinCodeFragment(pinCodeResult, pinCodeScreenClosed)
            dialog.arguments = bundleOf(
                CAN_FINISH to canFinish,
                PINCODE_ACTION_BUNDLE_KEY to actionPinCode,
            )
            return dialog
        }

    }

    /**
     * Holds the first round of a CREATE entry; null means the next four digits are the first
     * round, non-null means they are the confirmation.
     */
    private var firstPinCode: String? = null
    /**
     * Set from arguments in onViewCreated; when true, the back key finishes the host activity and
     * biometric success unlocks whatever the action is.
     */
    private var canFinish: Boolean = false
    private val accountManager: AccountManager by inject()
    val viewModel: PinCodeViewModel by viewModel()
    /**
     * Digits typed so far, e.g. after pressing 7 then 3 it is "73"; it is reset together with the
     * cells after each submit.
     */
    private var pinToCompare: String = ""
    /**
     * Cast on first use, so the host activity must implement IAppActivity by the time the view
     * model reports LOADING, DATA or ERROR.
     */
    val loadingDialog: LoadingDialog by lazy {
        (activity as IAppActivity).loadingDialog
    }

    /**
     * NONE until onViewCreated replaces it from the arguments; submitPin and the biometric
     * callback may later switch CHANGE to CREATE.
     */
    private var action: PinCodeAction = PinCodeAction.NONE

    private var pinCodeResultCallback: (success: Boolean) -> Unit = {}
    private var pinCodeScreenClosedCallback: () -> Unit = {}

    /**
     * Routes all ten digits plus the biometric and backspace buttons to onClick; it needs the
     * view, so it runs from onViewCreated.
     */
    @SuppressLint("SetOnClickListener")
    private fun setClickListeners() {

        requireView().findViewById<TextView>(ViewIds.digit0).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit1).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit2).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit3).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit4).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit5).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit6).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit7).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit8).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.digit9).setOnClickListener(this)

        requireView().findViewById<ImageView>(ViewIds.biometric).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.backspace).setOnClickListener(this)
    }

    /**
     * Underlines the whole label. Tapping the link opens a confirmation whose accept action calls
     * logout on the view model; the resulting state change then closes this dialog through the
     * observer in onViewCreated.
     */
    private fun showForgotPin() {
        requireView().findViewById<TextView>(ViewIds.forgotPinCode).show()

        val buttonText = "pincode.forgot".getLabel
        val spannable: Spannable = SpannableString(buttonText)

        spannable.setSpan(
            UnderlineSpan(), 0, buttonText.length,
            0
        )
        requireView().findViewById<TextView>(ViewIds.forgotPinCode).text = spannable

        requireView().findViewById<TextView>(ViewIds.forgotPinCode).onClick {
            AskDialogFragment.FACTORY.show(childFragmentManager,
                "pincode.forgot".getLabel,
                "pincode.forgot-description".getLabel,
                acceptAction = {
                    viewModel.logout()
                })
        }
    }

    private fun hideForgotPin() {
        requireView().findViewById<TextView>(ViewIds.forgotPinCode).hide()
    }

    /**
     * Runs only after the fourth cell is filled. In CHANGE, DELETE and NONE, if no PIN is stored
     * the let block is skipped and the typed entry is left as it is.
     */
    private fun submitPin() {
        when (action) {
            // The old PIN must match first; on success the action becomes CREATE, so the next four
            // digits start a new PIN.
            PinCodeAction.CHANGE -> {
                accountManager.getPinCode()?.let {
                    if (it == pinToCompare) {
                        action = PinCodeAction.CREATE
                        updateUiForAction()
                    } else {
                        createSnackbar("pincode.wrong".getLabel, SnackbarState.ERROR).show()
                    }
                    // Reset on both branches so the next entry starts from an empty string and
                    // empty cells.
                    pinToCompare = ""
                    clearPinDisplay()
                }
            }

            // A matching PIN removes the stored one through showCreateSuccess, which also
            // dismisses the dialog.
            PinCodeAction.DELETE -> {
                accountManager.getPinCode()?.let {
                    if (it == pinToCompare) {
                        showCreateSuccess()
                    } else {
                        createSnackbar("pincode.wrong".getLabel, SnackbarState.ERROR).show()
                    }
                    pinToCompare = ""
                    clearPinDisplay()
                }
            }

            // Unlock case: a match reports true and dismisses without clearing, while a mismatch
            // clears the entry so the user can retry.
            PinCodeAction.NONE -> {
                accountManager.getPinCode()?.let {
                    if (it == pinToCompare) {
                        pinCodeResultCallback(true)
                        dismiss()
                    } else {
                        pinToCompare = ""
                        clearPinDisplay()
                        createSnackbar("pincode.wrong".getLabel, SnackbarState.ERROR).show()
                    }
                }
            }

            // Two rounds: entering 1234 stores it as firstPinCode and asks for confirmation; 1234
            // again saves it, while 1243 shows a mismatch and restarts both rounds.
            PinCodeAction.CREATE -> {
                if (firstPinCode == null) {
                    firstPinCode = pinToCompare
                    pinToCompare = ""
                    requireView().findViewById<TextView>(ViewIds.pinCodeTitle).text =
                        "pincode.confirm.title".getLabel
                    requireView().findViewById<TextView>(ViewIds.pinCodeHint).text =
                        "pincode.confirm.description".getLabel
                    clearPinDisplay()
                } else {
                    if (firstPinCode == pinToCompare) {
                        // Saving the new PIN also turns the biometric flag on, so
                        // isBiometricEnabled returns true afterwards.
                        accountManager.savePinCode(firstPinCode)
                        accountManager.setPinCodeBiometricData(true)
                        dismiss()
                        clearPinDisplay()
                    } else {
                        createSnackbar("pincode.confirm.notmatch".getLabel, SnackbarState.ERROR).show()
                        firstPinCode = null
                        pinToCompare = ""
                        requireView().findViewById<TextView>(ViewIds.pinCodeTitle).text =
                            "pincode.create.title".getLabel
                        requireView().findViewById<TextView>(ViewIds.pinCodeHint).text =
                            "pincode.create.description".getLabel
                        clearPinDisplay()
                    }

                }
            }

            else -> {}
        }
    }

    /**
     * Clears only the four cells; callers reset pinToCompare themselves.
     */
    private fun clearPinDisplay() {
        requireView().findViewById<TextView>(ViewIds.tvPinCode1).text = ""
        requireView().findViewById<TextView>(ViewIds.tvPinCode2).text = ""
        requireView().findViewById<TextView>(ViewIds.tvPinCode3).text = ""
        requireView().findViewById<TextView>(ViewIds.tvPinCode4).text = ""
    }

    /**
     * Scans from the fourth cell back to the first and clears the rightmost filled one, dropping
     * one character from pinToCompare; with all cells empty nothing changes.
     */
    private fun onBackspace() {
        if (requireView().findViewById<TextView>(ViewIds.tvPinCode4).text.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvPinCode4).text = ""
            removeLastDigit()
        } else if (requireView().findViewById<TextView>(ViewIds.tvPinCode3).text.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvPinCode3).text = ""
            removeLastDigit()
        } else if (requireView().findViewById<TextView>(ViewIds.tvPinCode2).text.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvPinCode2).text = ""
            removeLastDigit()
        } else if (requireView().findViewById<TextView>(ViewIds.tvPinCode1).text.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvPinCode1).text = ""
            removeLastDigit()
        }
    }

    /**
     * The guard keeps substring from receiving a negative end index when the entry is already
     * empty.
     */
    private fun removeLastDigit() {
        if (pinToCompare.isNotEmpty()) {
            pinToCompare = pinToCompare.substring(0, pinToCompare.length - 1)
        }
    }

    /**
     * Removes the stored PIN by saving null, turns the biometric flag off, shows the success
     * snackbar and dismisses; reached from DELETE by PIN or by biometrics.
     */
    private fun showCreateSuccess() {
        accountManager.savePinCode(null)
        accountManager.setPinCodeBiometricData(false)
        createSnackbar("pincode.create.success-message".getLabel, SnackbarState.SUCCESS).show()
        dismiss()
    }

    /**
     * Fills the first empty cell and appends its text to pinToCompare; when all four cells are
     * full, further presses are ignored until submitPin clears them.
     */
    private fun onDigitEntered(number: Int) {
        if (requireView().findViewById<TextView>(ViewIds.tvPinCode1).text.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvPinCode1).text = number.toString()
            pinToCompare += requireView().findViewById<TextView>(ViewIds.tvPinCode1).text
        } else if (requireView().findViewById<TextView>(ViewIds.tvPinCode2).text.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvPinCode2).text = number.toString()
            pinToCompare += requireView().findViewById<TextView>(ViewIds.tvPinCode2).text
        } else if (requireView().findViewById<TextView>(ViewIds.tvPinCode3).text.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvPinCode3).text = number.toString()
            pinToCompare += requireView().findViewById<TextView>(ViewIds.tvPinCode3).text
        } else if (requireView().findViewById<TextView>(ViewIds.tvPinCode4).text.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvPinCode4).text = number.toString()
            pinToCompare += requireView().findViewById<TextView>(ViewIds.tvPinCode4).text

            // After the fourth digit, submitPin runs on the main thread 150 ms later, so the last
            // digit stays visible briefly before the cells are cleared or the dialog closes.
            GlobalScope.launch(Dispatchers.Main) {
                delay(150)
                submitPin()
            }

        }
    }

    /**
     * Shows the prompt only when canAuthenticate returns BIOMETRIC_SUCCESS; any other result does
     * nothing and leaves the keypad in use.
     */
    private fun startBiometricAuth() {
        val biometricManager = BiometricManager.from(requireContext())
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                showBiometricPrompt(
                    createBiometricPrompt(),
                    createBiometricPromptInfo()
                )
            }
        }
    }

    /**
     * Callbacks run on the main executor, so they may touch views and dismiss directly. Only
     * success is handled: errors and failed attempts leave the keypad as it is.
     */
    private fun createBiometricPrompt(): BiometricPrompt {
        val executor = ContextCompat.getMainExecutor(requireContext())
        return BiometricPrompt(
            this,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // With canFinish set, biometric success unlocks regardless of the action.
                    if (canFinish) {
                        pinCodeResultCallback(true)
                        dismiss()
                    } else {
                        when (action) {
                            PinCodeAction.NONE -> {
                                pinCodeResultCallback(true)
                                dismiss()
                            }

                            PinCodeAction.DELETE -> {
                                showCreateSuccess()
                            }

                            // Biometrics stand in for the old PIN check, so the user goes straight
                            // to choosing a new PIN.
                            PinCodeAction.CHANGE -> {
                                action = PinCodeAction.CREATE
                                updateUiForAction()
                            }

                            else -> {}
                        }
                    }

                }

            }
        )
    }

    /**
     * CREATE shows the hint with the create labels and hides the forgot link; every other action
     * hides the hint, uses the generic title and shows the forgot link.
     */
    private fun updateUiForAction() {
        when (action) {
            PinCodeAction.CREATE -> {
                requireView().findViewById<TextView>(ViewIds.pinCodeHint).show()

                requireView().findViewById<TextView>(ViewIds.pinCodeTitle).text =
                    "pincode.create.title".getLabel
                requireView().findViewById<TextView>(ViewIds.pinCodeHint).text =
                    "pincode.create.description".getLabel

                hideForgotPin()
            }

            else -> {
                requireView().findViewById<TextView>(ViewIds.pinCodeHint).hide()
                requireView().findViewById<TextView>(ViewIds.pinCodeTitle).text = "pincode.title".getLabel
                showForgotPin()
            }
        }
    }

    private fun createBiometricPromptInfo(): BiometricPrompt.PromptInfo {
        val builder = BiometricPrompt.PromptInfo.Builder()
        builder.setTitle("actions.authenticate-biometrics".getLabel)
        builder.setNegativeButtonText("actions.cancel".getLabel)
        return builder.build()
    }

    private fun showBiometricPrompt(
        biometricPrompt: BiometricPrompt,
        promptInfo: BiometricPrompt.PromptInfo
    ) = biometricPrompt.authenticate(promptInfo)

    /**
     * Builds a Snackbar with empty text and a transparent background, then inserts a custom layout
     * carrying the message. The duration of 5000 ms replaces LENGTH_SHORT. It needs the fragment
     * attached with a view because of the non-null assertions.
     */
    private fun createSnackbar(message: String, state: SnackbarState): Snackbar {
        val context = context!!
        val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT)
        snackbar.setDuration(5000)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(me.obvalor.core.R.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(me.obvalor.core.R.id.desc).text = message
        // Tapping the custom view plays the slide-out animation and dismisses the snackbar.
        snackView.onClick {
            layout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_left_to_right)
            )
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(me.obvalor.core.R.id.container)
        val title = snackView.findViewById<TextView>(me.obvalor.core.R.id.title)
        val icon = snackView.findViewById<ImageView>(me.obvalor.core.R.id.icon)
        // SUCCESS and ERROR get their own background, title and icon; WARNING and any other state
        // use the warning background and title with the error icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_success)
                )
            }

            SnackbarState.ERROR -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_error)
                )
            }

            else -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_error)
                )
            }
        }
        // Inserting at index 0 places the custom view first in the snackbar layout, ahead of its
        // default content.
        layout.addView(snackView, 0)
        layout.startAnimation(
            AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_right_to_left)
        )
        return snackbar
    }

    /**
     * Ids that match none of these branches are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            ViewIds.digit0 -> onDigitEntered(0)
            ViewIds.digit1 -> onDigitEntered(1)
            ViewIds.digit2 -> onDigitEntered(2)
            ViewIds.digit3 -> onDigitEntered(3)
            ViewIds.digit4 -> onDigitEntered(4)
            ViewIds.digit5 -> onDigitEntered(5)
            ViewIds.digit6 -> onDigitEntered(6)
            ViewIds.digit7 -> onDigitEntered(7)
            ViewIds.digit8 -> onDigitEntered(8)
            ViewIds.digit9 -> onDigitEntered(9)

            // The biometric button works only when a PIN is stored and the biometric flag is on;
            // otherwise a warning snackbar explains that biometrics are off.
            ViewIds.biometric -> {
                if (isBiometricEnabled()) {
                    startBiometricAuth()
                } else {
                    createSnackbar("pincode.biometric-is-disabled".getLabel, SnackbarState.WARNING).show()
                }
            }

            ViewIds.backspace -> {
                onBackspace()
            }
        }
    }

    /**
     * The biometric flag counts only when a PIN is stored; with no stored PIN, biometrics are
     * treated as disabled.
     */
    private fun isBiometricEnabled() =
        if (accountManager.getPinCode() != null) {
            accountManager.getEnablePinCodeBiometricData()
        } else {
            false
        }

    /**
     * The only way to supply the callbacks; create uses it, then attaches the arguments.
     */
    constructor(
        pinCodeResult: (success: Boolean) -> Unit,
        pinCodeScreenClosed: () -> Unit
    ) : this() {
        this.pinCodeResultCallback = pinCodeResult
        this.pinCodeScreenClosedCallback = pinCodeScreenClosed
    }

    /**
     * The dialog uses PinCodeStringIds.pinCodeTitleId as its theme. Back key events are always
     * consumed, but they are acted on only on ACTION_UP, so each press triggers once: either the
     * host activity finishes or the closed callback runs, and the dialog itself is not dismissed
     * here.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), PinCodeStringIds.pinCodeTitleId)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        if (canFinish) {
                            activity?.finish()
                        } else {
                            pinCodeScreenClosedCallback()
                        }
                    }
                    true
                }

                else -> false
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(PinCodeIds.pinCodeId, container, false)
    }

    /**
     * Calls to dismiss from submitPin, showCreateSuccess and the biometric callback arrive here
     * while resumed, so the closed callback also fires after pinCodeResultCallback(true).
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closed while shown; not when the screen that holds it is torn down (its view is gone then).
        if (isResumed) pinCodeScreenClosedCallback()
    }

    /**
     * The arguments must be read before updateUiForAction and the biometric check, because both
     * depend on action and canFinish.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires the arguments set by create; without them the non-null assertion throws.
        canFinish = arguments?.getBoolean(CAN_FINISH, false)!!
        // The stored value must be a PinCodeAction, or the cast fails.
        action = arguments?.getSerializable(PINCODE_ACTION_BUNDLE_KEY) as PinCodeAction

        setClickListeners()
        updateUiForAction()
        // Starts biometrics automatically for every action except CREATE, where the user is
        // choosing a new PIN.
        if (isBiometricEnabled() && action != PinCodeAction.CREATE) {
            startBiometricAuth()
        }

        // Bound to the view lifecycle, so it stops when the view is destroyed. LOADING shows the
        // shared loading dialog; DATA or ERROR hides it and closes this dialog, which is how a
        // logout through the forgot link ends.
        viewModel.state.observe(viewLifecycleOwner){ state->
            state?.let {
                when(state){
                    State.LOADING -> {
                        loadingDialog.show()
                    }
                    State.DATA, State.ERROR -> {
                        loadingDialog.dismiss()
                        dismiss()
                    }
                    else -> {}

                }
            }
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

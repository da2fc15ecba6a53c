/*
 * Screen for changing the account password, with three input fields whose values are checked
 * locally and then passed to PasswordViewModel.changePassword. onActivityCreated sets up the
 * labels and listeners and observes the view model. Submission comes from either the button or the
 * keyboard's done action on the repeat field, and both paths run validateAndSubmit and then hide
 * the keyboard. Validation failures show a warning snackbar. A non-blank messageData value shows a
 * success snackbar and clears all three fields, while state drives the loading dialog.
 */
package me.obvalor.settings.ui.password

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_password.*
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hideKeyboard
import me.obvalor.core.isEmptyField
import me.obvalor.core.isLengthValidPassword
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.resetBackgroundOnTextChange
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class PasswordFragment : BaseFragment(R.layout.fragment_password) {
    override val viewModel: PasswordViewModel by viewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Pan mode moves the window instead of resizing it, so the focused field stays visible
        // above the soft keyboard.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        initToolbar("settings.password.title".getLabel)

        bindLabels()

        // Each field gets resetBackgroundOnTextChange, and validateAndSubmit can later put an
        // error background on the new and repeat fields when they differ.
        currentPasswordEt.inputView?.resetBackgroundOnTextChange()

        newPasswordEt.inputView?.resetBackgroundOnTextChange()

        repeatPasswordEt.inputView?.resetBackgroundOnTextChange()

        // Tapping anywhere on the outer layout hides the keyboard.
        outer_layout.onClick {
            view?.hideKeyboard()
        }

        changePasswordTv.onClick {
            validateAndSubmit()
            view?.hideKeyboard()
        }

        // Returning false leaves the action unconsumed, so the default done handling still runs
        // after submitting.
        repeatPasswordEt.inputView?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndSubmit()
                view?.hideKeyboard()
            }
            false
        }

        // Only a non-blank message counts as success, and a null or blank value leaves the
        // snackbar and fields untouched. Clearing the fields afterwards keeps the submitted
        // passwords from staying on screen.
        viewModel.messageData.observe(viewLifecycleOwner, Observer { message ->
            if (!message.isNullOrBlank() && message.isNotEmpty()) {
                showSnackbar(message, SnackbarState.SUCCESS)

                listOf(
                        currentPasswordEt.inputView?.text,
                        newPasswordEt.inputView?.text,
                        repeatPasswordEt.inputView?.text
                ).forEach {
                    it?.clear()
                }
            }
        })

        // LOADING shows the dialog, and both DATA and ERROR dismiss it. Any other state leaves it
        // as it is.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when(it) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> loadingDialog.dismiss()
                else -> {}
            }
        })
    }

    /**
     * Validation runs in three stages: required fields, then length, then match. Each stage can
     * only set error, and the check after it returns early. For example, an empty current password
     * shows the fill-required warning and skips the length and match checks, so the view model is
     * never called.
     */
    private fun validateAndSubmit() {
        var error: String? = null

        // A non-null result from isEmptyField is taken as a missing field. All three fields share
        // the same message, so several empty fields still produce one snackbar.
        if (currentPasswordEt?.inputView?.isEmptyField() != null) {
            error = "messages.fill-required-fields".getLabel
        }

        if (newPasswordEt.inputView?.isEmptyField() != null) {
            error = "messages.fill-required-fields".getLabel
        }

        if (repeatPasswordEt.inputView?.isEmptyField() != null) {
            error = "messages.fill-required-fields".getLabel
        }

        error?.let {
            showSnackbar(it, SnackbarState.WARNING)
            return
        }

        // A true result from isLengthValidPassword on either the new or the repeat field sets the
        // password validation message.
        if (newPasswordEt.inputView?.isLengthValidPassword() == true) {
            error = "validation.password".getLabel
        }

        if (repeatPasswordEt.inputView?.isLengthValidPassword() == true) {
            error = "validation.password".getLabel
        }

        error?.let {
            showSnackbar(it, SnackbarState.WARNING)
            return
        }

        // Both sides are compared as strings. Only this stage marks fields with the error
        // background.
        if (newPasswordEt.inputView?.text.toString() != repeatPasswordEt.inputView?.text.toString()) {
            error = "validation.passwords-not-match".getLabel
            newPasswordEt.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.edit_text_background_error))
            repeatPasswordEt.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.edit_text_background_error))
        }

        error?.let {
            showSnackbar(it, SnackbarState.WARNING)
            return
        }

        // All three values are passed, including the repeat, even though they were already checked
        // to match.
        viewModel.changePassword(
                currentPasswordEt.inputView?.text.toString(),
                newPasswordEt.inputView?.text.toString(),
                repeatPasswordEt.inputView?.text.toString()
        )
    }

    // Shows the custom snackbar layout; tapping it slides it out and dismisses it.
    private fun showSnackbar(message: String, state: SnackbarState) {
        val context = this.context!!
        // The snackbar text is empty because the content comes from the inflated custom layout.
        // The transparent background leaves only that layout visible.
        val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT)
        // Setting the duration to 5000 ms replaces the LENGTH_SHORT passed to make.
        snackbar.setDuration(5000)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(me.obvalor.core.R.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(me.obvalor.core.R.id.desc).text = message
        snackView.onClick {
            snackbarLayout.startAnimation(AnimationUtils.loadAnimation(snackbar.context,
                    me.obvalor.core.R.anim.snackbar_slide_left_to_right))
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(me.obvalor.core.R.id.container)
        val title = snackView.findViewById<TextView>(me.obvalor.core.R.id.title)
        val icon = snackView.findViewById<ImageView>(me.obvalor.core.R.id.icon)
        // Any state other than SUCCESS or ERROR gets the warning background and title but reuses
        // the error icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(context,
                        me.obvalor.core.R.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context,
                        me.obvalor.core.R.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context,
                        me.obvalor.core.R.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context,
                        me.obvalor.core.R.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(context,
                        me.obvalor.core.R.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context,
                        me.obvalor.core.R.drawable.ic_snackbar_error))
            }
        }
        // The custom view is inserted as the first child of the snackbar layout, before its own
        // empty content. It then slides in from the right as the snackbar shows.
        snackbarLayout.addView(snackView, 0)
        snackbarLayout.startAnimation(AnimationUtils.loadAnimation(snackbar.context,
                me.obvalor.core.R.anim.snackbar_slide_right_to_left))
        snackbar.show()
    }

    /**
     * All visible text comes from getLabel keys, and the three password fields share one
     * placeholder.
     */
    private fun bindLabels() {
        nameCurrentPasswordTv.text = "fields.current-password".getLabel
        currentPasswordEt.inputView?.hint = "fields.password-placeholder".getLabel

        nameNewPasswordTv.text = "fields.new-password".getLabel
        newPasswordEt.inputView?.hint = "fields.password-placeholder".getLabel

        nameRepeatTv.text = "fields.repeat-password".getLabel
        repeatPasswordEt.inputView?.hint = "fields.password-placeholder".getLabel

        noteTv.text = "settings.password.description".getLabel

        changePasswordTv.text = "settings.password.submit".getLabel
    }

    /**
     * Cicerone screen that builds a new PasswordFragment each time it is navigated to.
     */
    object PasswordFragmentFactory : SupportAppScreen() {
        override fun getFragment(): Fragment = PasswordFragment()
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

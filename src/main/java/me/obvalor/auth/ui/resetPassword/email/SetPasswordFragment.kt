/*
 * Collects and checks a new password in the email reset flow, then hands it to the shared reset
 * view model. The view model is resolved lazily through ViewModelResolver the first time viewModel
 * is read. The event observer, the back-press callback and the final setPassword call all use that
 * one instance. Validation runs only when authEvents emits PAGE_SET_PASSWORD, which is observed
 * from onActivityCreated, where the labels are also applied.
 */
package me.obvalor.auth.ui.resetPassword.email

import android.content.Context
import android.os.Bundle
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_set_password.*
import me.obvalor.R
import me.obvalor.auth.ui.resetPassword.ResetPasswordViewModel
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseFragment
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SnackbarState
import me.obvalor.core.extensions.getSnackBar
import me.obvalor.core.extensions.isEmpty
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.custom.Input

/**
 * A simple [Fragment] subclass.
 */
class SetPasswordFragment: BaseFragment(R.layout.fragment_set_password) {
    /**
     * LazyThreadSafetyMode.NONE does no locking, so the first read must happen on a single thread;
     * here it comes from lifecycle callbacks and LiveData observers, which run on the main thread.
     */
    private val viewModelLazy: Lazy<BaseViewModel> =
        lazy(LazyThreadSafetyMode.NONE, ViewModelResolver(this, null, null, this))

    /**
     * The cast throws ClassCastException if the resolver ever yields a different BaseViewModel
     * type.
     */
    override val viewModel: ResetPasswordViewModel
        get() = viewModelLazy.value as ResetPasswordViewModel

    private fun applyLabels() {
        val fieldsLabel = enter_password
        fieldsLabel.text = "fields.password".getLabel

        val newPasswordInput: Input = new_password
        newPasswordInput.setHint("fields.new-password".getLabel)

        val confirmPasswordInput: Input = password_confirm
        confirmPasswordInput.setHint("fields.repeat-password".getLabel)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val eventsObserver = viewModel.authEvents
        eventsObserver.observe(
            viewLifecycleOwner,
            object : Observer<AuthEventsTypes> {
                override fun onChanged(type: AuthEventsTypes?) {
                    // Other event types and a null value are ignored, so only this page's event
                    // starts validation.
                    if (type == AuthEventsTypes.PAGE_SET_PASSWORD) {
                        val newPasswordInput = new_password

                        if (newPasswordInput.isEmpty()) {
                            getSnackBar(
                                "fields.password".getLabel.getRequiredField,
                                SnackbarState.WARNING
                            )
                        } else if (newPasswordInput.text.toString().length < 6) {
                            // Length counts characters, so "abc12" (5) stops here, while "abc123"
                            // (6) moves on to the match check.
                            getSnackBar(
                                "validation.password".getLabel,
                                SnackbarState.WARNING
                            )
                        } else {
                            val confirmPasswordInput = password_confirm

                            // A mismatch is shown as a field error on the confirm input instead of
                            // a snackbar, and setPassword is not called.
                            if(newPasswordInput.text.toString()!=confirmPasswordInput.text.toString()){
                                confirmPasswordInput.error = "validation.passwords-not-match".getLabel
                            } else if (newPasswordInput.text.toString() == confirmPasswordInput.text.toString()){
                                // Clearing the error first removes a message left over from an
                                // earlier mismatched attempt.
                                confirmPasswordInput.error = null
                                viewModel.setPassword(newPasswordInput.text.toString())
                            }
                        }
                    }
                }
            }
        )
        applyLabels()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Passing this ties the callback to the fragment's lifecycle, so it is active only while
        // the fragment is at least started and is removed when the fragment is destroyed; while
        // active, it replaces the default back navigation.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.openResetPassword()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

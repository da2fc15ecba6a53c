/*
 * Collects the email step of registration, checks it, and hands it to a RegistrationViewModel that
 * is resolved through Koin. The view model drives the flow: when it emits the TAB_EMAIL auth
 * event, the fragment reads the email field and either shows a warning snackbar or calls
 * registerEmail. Back presses call exit on the same view model. Pasted text and hiding the
 * fragment both rewrite the field's content.
 */
package me.obvalor.auth.ui.registration.email

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import androidx.activity.addCallback
import me.obvalor.R
import me.obvalor.auth.ui.registration.RegistrationViewModel
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseFragment
import me.obvalor.core.SnackbarState
import me.obvalor.core.view.CutCopyPasteEditText
import me.obvalor.core.extensions.onPastListener
import me.obvalor.core.hideKeyboard
import me.obvalor.core.onActionDone
import me.obvalor.core.removeAllWhiteSpaceCharacters
import me.obvalor.core.showSnackBar
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.annotation.KoinInternal

class RegistrationEmailFragment : BaseFragment(R.layout.fragment_registration_email) {

    // Shared with the grandparent fragment when there is one, else owned by this fragment
    @OptIn(KoinInternal::class)
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        // Resolved lazily on first access without synchronization, so it must be read from one
        // thread. The !! turns a missing view model into an exception at that point.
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

    override val viewModel: RegistrationViewModel
        get() = viewModelLazy.value

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this as the lifecycle owner ties the callback to the fragment, so back presses
        // go to viewModel.exit() only while it is started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.exit()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observe auth events to validate and submit the email
        viewModel.getAuthEventsType().observe(
            viewLifecycleOwner,
            {
                val email = requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).text?.trim()

                if (email != null && it == AuthEventsTypes.TAB_EMAIL) {
                    if (email.isEmpty()) {
                        val message = "fields.email".getLabel.getRequiredField
                        showSnackBar(message, SnackbarState.WARNING)
                    } else {
                        // Checking for email pattern
                        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            showSnackBar("validation.email".getLabel, SnackbarState.WARNING)
                        } else {
                            // Param - Email
                            viewModel.registerEmail(email.toString())
                        }
                    }
                }
            }
        )

        // onAction Done
        requireView().findViewById<CutCopyPasteEditText>(R.id.email_et)
            .onActionDone {
                requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).hideKeyboard()
            }

        requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).onPastListener {
            requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).apply {
                // setText replaces the whole field with the pasted text after
                // removeAllWhiteSpaceCharacters, rather than inserting it at the cursor.
                setText(it.removeAllWhiteSpaceCharacters())

                // Placing cursor at last
                if (!text.isNullOrEmpty()) {
                    // Without this, the cursor would not sit after the last character of the
                    // replaced text.
                    setSelection(text?.length ?: 0)
                }
            }
        }

        requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).apply {
            hint = "fields.email-placeholder".getLabel
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // When hidden, the field is cleared so that stale input is not kept. The view is null
        // outside the view lifecycle, so each step is null-checked.
        if (!menuVisible) {
            view?.findViewById<CutCopyPasteEditText>(R.id.email_et)?.text?.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

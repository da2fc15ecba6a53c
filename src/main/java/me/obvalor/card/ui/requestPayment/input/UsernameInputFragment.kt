/*
 * Shows the username field of the payment request screen and drives a loading dialog from the
 * request state. Like the email input, it sets the label and hint from getLabel, passes the field
 * with viewModel.usernameInput to save, and aims forward focus at the parent's nextButtonView. It
 * also replaces pasted text with its removeAllWhiteSpaceCharacters result. Finally it observes
 * viewModel.state for as long as its view lives.
 */
package me.obvalor.card.ui.requestPayment.input

import android.os.Bundle
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import me.obvalor.R
import me.obvalor.card.ui.requestPayment.RequestPaymentViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.removeAllWhiteSpaceCharacters
import me.obvalor.core.save
import me.obvalor.core.extensions.onPastListener
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.view.CutCopyPasteEditText
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

class UsernameInputFragment: BaseFragment(R.layout.username_input_fragment) {

    // Stored in the parent fragment's ViewModelStore, or in this fragment's own when there is no parent
    override val viewModel: RequestPaymentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Through the parent's store, this fragment reads the same state and inputs as the parent
        // and its other input fragments.
        getKoin().getViewModel(
            ViewModelParameter(RequestPaymentViewModel::class, null, null, null, parentFragment?.viewModelStore ?: viewModelStore, null)
        )!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.nameUsername).text = "request-payment.username-label".getLabel
        requireView().findViewById<CutCopyPasteEditText>(R.id.username_et).hint = "fields.username-placeholder".getLabel

        requireView().findViewById<CutCopyPasteEditText>(R.id.username_et).save(viewModel.usernameInput)

        // Gets 0 when the parent, its view, or a view with that id is missing.
        requireView().findViewById<CutCopyPasteEditText>(R.id.username_et).nextFocusForwardId = parentFragment?.view?.findViewById<TextInputEditText>(R.id.nextButtonView)?.id ?: 0

        // The paste replaces the whole text rather than inserting at the cursor, and the cursor
        // then goes to the end, for example index 8 for eight characters.
        requireView().findViewById<CutCopyPasteEditText>(R.id.username_et).onPastListener {paste ->
            requireView().findViewById<CutCopyPasteEditText>(R.id.username_et).setText(paste.removeAllWhiteSpaceCharacters())
            if (!requireView().findViewById<CutCopyPasteEditText>(R.id.username_et).text.isNullOrEmpty()) {
                requireView().findViewById<CutCopyPasteEditText>(R.id.username_et).setSelection(requireView().findViewById<CutCopyPasteEditText>(R.id.username_et).text!!.length)
            }
        }

        // Bound to viewLifecycleOwner, so the observer stops at onDestroyView and a recreated view
        // registers a fresh one.
        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                // DATA and ERROR both close the dialog, and any other state leaves it as it is.
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> loadingDialog.dismiss()
                else -> Unit
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

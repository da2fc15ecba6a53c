/*
 * Shows the email field of the payment request screen and keeps its text in the
 * RequestPaymentViewModel shared through the parent fragment. onActivityCreated sets the label and
 * hint from getLabel, passes the field with viewModel.emailInput to save, and aims forward focus
 * at the parent's nextButtonView. It then installs a paste handler that passes pasted text through
 * removeAllWhiteSpaceCharacters.
 */
package me.obvalor.card.ui.requestPayment.input

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import me.obvalor.R
import me.obvalor.card.ui.requestPayment.RequestPaymentViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.removeAllWhiteSpaceCharacters
import me.obvalor.core.save
import me.obvalor.core.extensions.onPastListener
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.view.CutCopyPasteEditText
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

class EmailInputFragment: BaseFragment(R.layout.email_input_fragment) {

    // Stored in the parent fragment's ViewModelStore, or in this fragment's own when there is no parent
    override val viewModel: RequestPaymentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Because the store belongs to the parent, other fragments of that parent that ask for
        // RequestPaymentViewModel this way get this same instance.
        getKoin().getViewModel(
            ViewModelParameter(RequestPaymentViewModel::class, null, null, null, parentFragment?.viewModelStore ?: viewModelStore, null)
        )!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.nameEmail).text = "request-payment.email-label".getLabel
        requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).hint = "fields.email-placeholder".getLabel

        requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).save(viewModel.emailInput)

        // Gets 0 when there is no parent, the parent has no view yet, or it has no view with that
        // id.
        requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).nextFocusForwardId = parentFragment?.view?.findViewById<EditText>(R.id.nextButtonView)?.id ?: 0

        // setText replaces the whole content, so a paste discards anything typed before it instead
        // of inserting at the cursor.
        requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).onPastListener {paste ->
            requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).setText(paste.removeAllWhiteSpaceCharacters())
            if (!requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).text.isNullOrEmpty()) {
                // Moves the cursor past the last character: for six characters the selection is
                // set to index 6.
                requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).setSelection(requireView().findViewById<CutCopyPasteEditText>(R.id.email_et).text!!.length)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

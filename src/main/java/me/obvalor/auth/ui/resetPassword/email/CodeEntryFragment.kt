/*
 * Drives the code-entry step of the password reset. It shows a code input, a countdown on the
 * resend text and validation errors, all fed by LiveData from a ResetPasswordViewModel. Countdown
 * text from textEvent makes the resend view unclickable, and unitEvent restores it as a link. When
 * resendEnabled emits true, the typed code is checked and then passed to verifyCode. Both the back
 * button and taps on the resend view call prevPage.
 */
package me.obvalor.auth.ui.resetPassword.email

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import me.obvalor.R
import me.obvalor.auth.ui.resetPassword.ResetPasswordViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.extensions.disableClick
import me.obvalor.core.extensions.enableClick
import me.obvalor.core.extensions.isEmpty
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.labelColor
import me.obvalor.core.extensions.underline
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.custom.Input

class CodeEntryFragment : BaseFragment(R.layout.fragment_code_entry) {
    /**
     * Looked up on each access, so a recreated view is the one changed.
     */
    private val resendView: TextView? get() = view?.findViewById<TextView>(R.id.resend_tv)

    /**
     * Undoes what updateCountdown does: it restores link colour, resend label, clickability and
     * underline. It is called on each unitEvent.
     */
    private fun enableResend(unit: Unit) {
        resendView?.labelColor = R.color.link_color
        resendView?.text = "auth.verify.resendcode".getLabel
        resendView?.enableClick()
        resendView?.underline()
    }

    /**
     * The initializer resolves the view model against the parent fragment's ViewModelStore, so any
     * fragment using that store gets the same instance. NONE skips locking, so the first read of
     * viewModel must happen on one thread.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE, VerifyCodeViewModelInitializer(this, null, null, this))

    /**
     * The initializer is typed to BaseViewModel, so this cast narrows it to the reset view model.
     */
    override val viewModel: ResetPasswordViewModel
        get() = viewModelLazy.value as ResetPasswordViewModel

    private fun setVerifyLabels() {
        requireView().findViewById<TextView>(R.id.label_tv).text = "auth.verify.title-email".getLabel
        requireView().findViewById<Input>(R.id.verify_code).hint = "auth.verify.input-placeholder".getLabel
        requireView().findViewById<TextView>(R.id.notes_tv).text = "auth.verify.didnotgetit".getLabel
    }

    /**
     * Every "%s" in the response's countdown template becomes the time text. For example, "Resend
     * in %s" with "0:42" gives "Resend in 0:42". With no response the text is just the time. The
     * view stays unclickable until enableResend runs.
     */
    private fun updateCountdown(time: String) {
        val countdown =
            viewModel.registerResponse.value?.countdown ?: "%s"
        resendView?.text = countdown.replace("%s", time)
        resendView?.disableClick()
    }

    /**
     * LiveData holds back observer calls until the view lifecycle is started. So notes_tv, set by
     * setVerifyLabels below, is later replaced by registerResponse's notes whenever a response is
     * already held.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.title.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.label_tv).text = it
        })
        viewModel.label.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.subtitle_tv).text = it
        })

        // A null response sets both texts to null, which leaves them empty.
        viewModel.registerResponse.observe(viewLifecycleOwner, Observer {
            resendView?.text = it?.countdown
            requireView().findViewById<TextView>(R.id.notes_tv).text = it?.notes
        })

        resendView?.onClick(viewModel::prevPage)

        viewModel.resendEnabled.observe(viewLifecycleOwner, Observer {
            if (it) {
                // An empty input shows a required-field error and verifyCode is not called.
                if (requireView().findViewById<Input>(R.id.verify_code).isEmpty())
                    requireView().findViewById<Input>(R.id.verify_code).error = "fields.code".getLabel.getRequiredField
                else viewModel.verifyCode(requireView().findViewById<Input>(R.id.verify_code).text.toString())
            }
        })
        viewModel.codeError.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Input>(R.id.verify_code).error =
                if (it == true) "auth.verify.input-validation".getLabel else null
        })
        viewModel.textEvent.observe(viewLifecycleOwner, Observer {
            updateCountdown(time = it)
        })
        viewModel.unitEvent.observe(viewLifecycleOwner, Observer {
            enableResend(it)
        })
        setVerifyLabels()
    }

    /**
     * The callback is bound to this fragment's lifecycle, so it only handles back while the
     * fragment is started. Here back moves to the previous page.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.prevPage()
        }
    }
}

/*
 * Runs the code-verification screen of registration on a RegistrationViewModel taken from the
 * parent fragment's store. LiveData observers fill in the title, contact message and notes, submit
 * the typed code when resend is enabled, and show verification errors. They also drive the resend
 * countdown: each tick writes the label through the response's format and disables it, and the
 * finish event re-enables it.
 */
package me.obvalor.auth.ui.registration.email

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import me.obvalor.R
import me.obvalor.auth.ui.registration.RegistrationViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.BaseViewModel
import me.obvalor.core.extensions.disableClick
import me.obvalor.core.extensions.enableClick
import me.obvalor.core.extensions.isEmpty
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.setColor
import me.obvalor.core.extensions.labelColor
import me.obvalor.core.extensions.underline
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.custom.Input
import me.obvalor.model.MessageContact
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import timber.log.Timber
import org.koin.core.annotation.KoinInternal

class VerificationFragment : BaseFragment(R.layout.fragment_verification) {

    /**
     * Looked up on every access, so it is null before the view exists and after it is destroyed,
     * which is why every use goes through ?.
     */
    private val resendLabel: TextView? get() = view?.findViewById<TextView>(R.id.resend_tv)
    /**
     * Resolved on the first read of viewModel; LazyThreadSafetyMode.NONE skips locking, so that
     * read has to stay on one thread, as Fragment callbacks do.
     */
    private val viewModelLazy: Lazy<BaseViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        ViewModelInitializer(this, null, null, this).invoke()
    }
    override val viewModel: RegistrationViewModel
        get() = viewModelLazy.value as RegistrationViewModel
    private var code: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.getTitle().observe(viewLifecycleOwner, TextObserver(requireView().findViewById(R.id.label_tv)))
        viewModel.getMessageContact().observe(viewLifecycleOwner, Observer(::bindMessage))
        // The response's countdown is kept as a format string that setCountdownText reads back,
        // and its waitTime starts the view model's timer.
        viewModel.getRegisterResponse().observe(viewLifecycleOwner, Observer {
            resendLabel?.text = it.countdown
            requireView().findViewById<TextView>(R.id.notes_tv).text = it.notes
            viewModel.startCountDown(it.waitTime)

        })
        resendLabel?.onClick {
            showCountdownDialog()
        }
        // A true value submits the typed code; an empty field gets a required-field error instead
        // and nothing is sent.
        viewModel.getResendEnabled().observe(viewLifecycleOwner, Observer {
            if (it) {
                if (requireView().findViewById<Input>(R.id.verify_code).isEmpty()) {
                    requireView().findViewById<Input>(R.id.verify_code).setError("fields.code".getLabel.getRequiredField)
                } else {
                    viewModel.verify(requireView().findViewById<Input>(R.id.verify_code).text.toString())
                }
            }
        })

        // Passing null clears any earlier error once verification no longer reports failure.
        viewModel.getVerifyFailed().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Input>(R.id.verify_code).setError(if (it) "auth.verify.input-validation".getLabel else null)
        })

        viewModel.getEmailOrPhone().observe(viewLifecycleOwner, Observer {
            code = it
            Timber.d("______________ sdfv $it")
        })
        viewModel.getResendTimerText().observe(viewLifecycleOwner, Observer { text ->
            setCountdownText(text)
        })
        viewModel.getResendTimerFinished().observe(viewLifecycleOwner, Observer {
            styleResendLabel(it)
        })
        // The observers registered above only receive values once the view lifecycle starts, so
        // the view model's title and notes later replace these static labels.
        bindLabels()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bound to this fragment's lifecycle, so the callback intercepts back only while the
        // fragment is started and is removed when it is destroyed; back then reopens registration
        // instead of popping.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.openRegistration()
        }
    }

    /**
     * Undoes what setCountdownText applies on each tick: the label becomes clickable and
     * underlined and shows the resend text.
     */
    private fun styleResendLabel(unit: Unit) {
        resendLabel?.labelColor = R.color.resend_active
        resendLabel?.text = "auth.verify.resendcode".getLabel
        resendLabel?.enableClick()
        resendLabel?.underline()
    }

    private fun bindLabels() {
        requireView().findViewById<TextView>(R.id.label_tv).text = "auth.verify.title-email".getLabel
        requireView().findViewById<Input>(R.id.verify_code).setHint("auth.verify.input-placeholder".getLabel)
        requireView().findViewById<TextView>(R.id.notes_tv).text = "auth.verify.didnotgetit".getLabel
    }

    private fun bindMessage(messageContact: MessageContact) {
        requireView().findViewById<TextView>(R.id.message_tv).text = messageContact.message
        requireView().findViewById<TextView>(R.id.message_tv).setColor(messageContact.contact, R.color.contact_highlight)
    }

    /**
     * Handed to the dialog opened from the resend label; on verification it switches the label to
     * the inactive colour.
     */
    private val tickListener = object : ContactVerifyFragment.Listener {
        override fun onVerified() {
            resendLabel?.labelColor = R.color.resend_inactive
        }
    }

    private fun showCountdownDialog() {
        ContactVerifyFragment.create(tickListener).show(childFragmentManager, "dialog")
    }

    private fun setCountdownText(time: String) {
        // Example: countdown "Resend in %s" with time "0:42" gives "Resend in 0:42"; before any
        // response arrives, the "%s" fallback shows the time alone.
        val format: String = viewModel.getRegisterResponse().value?.countdown ?: "%s"
        resendLabel?.text = format.replace("%s", time)
        resendLabel?.disableClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class TextObserver<T : CharSequence>(private val textView: TextView) : Observer<T> {
        override fun onChanged(it: T?) {
            textView.text = it
        }
    }

    /** Resolves the view model in the parent fragment's store, or in this fragment's own when there is no parent. */
    class ViewModelInitializer(
        val fragment: Fragment,
        val qualifier: Qualifier?,
        val parameters: ParametersDefinition?,
        private val owner: VerificationFragment,
    ) : () -> BaseViewModel {
        @OptIn(KoinInternal::class)
        override fun invoke(): BaseViewModel {
            // If Koin has no root scope, the let yields null and !! throws NullPointerException.
            return fragment.getKoin().scopeRegistry.rootScope?.let {
                val parent: ViewModelStoreOwner? = owner.parentFragment
                // Using the parent's store lets sibling pages and the parent share one instance;
                // the fragment's own store ties the instance to this fragment instead.
                val backup: ViewModelStore = parent?.viewModelStore ?: fragment.viewModelStore

                it.getViewModel(
                    ViewModelParameter(
                        RegistrationViewModel::class,
                        qualifier,
                        parameters,
                        null,
                        backup,
                        null
                    )
                ) as BaseViewModel
            }!!
        }
    }

}

/*
 * Runs the password step of email registration, using a RegistrationViewModel that may be shared
 * with a parent fragment. Validation does not run on input changes: it runs when the view model's
 * auth event stream emits PAGE_SET_PASSWORD. The observer then checks the two Input fields in
 * order: both filled, at least six characters, then matching. Failures appear as a warning
 * snackbar or as an error on the confirmation field; a passing value goes to setPassword.
 */
package me.obvalor.auth.ui.registration.email

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import me.obvalor.auth.ui.registration.RegistrationViewModel
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseFragment
import me.obvalor.core.R
import me.obvalor.core.SnackbarState
import me.obvalor.core.extensions.isEmpty
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.custom.Input
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.viewModel
import me.obvalor.R as AppR

class SetPasswordFragment : BaseFragment(AppR.layout.fragment_set_password) {

    // Shared with the parent fragment when there is one, otherwise scoped to this fragment
    private val registrationViewModel by viewModel<RegistrationViewModel>(owner = { ViewModelOwner.from(parentFragment ?: this) })

    private fun applyLabels() {
        requireView().findViewById<TextView>(AppR.id.enter_password).text = "fields.password".getLabel
        requireView().findViewById<Input>(AppR.id.new_password).hint = "fields.new-password".getLabel
        requireView().findViewById<Input>(AppR.id.password_confirm).hint = "fields.repeat-password".getLabel
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so it is dropped when the view is destroyed
        // and added again with a new view. Null events and events of any other type are ignored.
        viewModel.getAuthEventsType().observe(viewLifecycleOwner, Observer { authEventsTypes ->
            if (authEventsTypes != null && authEventsTypes == AuthEventsTypes.PAGE_SET_PASSWORD) {

                // This check runs first: if either field is empty, only the warning is shown and
                // no other rule is checked.
                if ((requireView().findViewById<Input>(AppR.id.new_password).isEmpty() || requireView().findViewById<Input>(
                        AppR.id.password_confirm
                    ).isEmpty())
                ) {
                    makeSnack("messages.fill-required-fields".getLabel, SnackbarState.WARNING)
                } else {

                    // A null text counts as length 0. For example, "abc12" has length 5, so it is
                    // rejected before the match check. return@Observer leaves only this lambda,
                    // not onActivityCreated.
                    if ((requireView().findViewById<Input>(AppR.id.new_password).text?.length ?: 0) < 6) {
                        makeSnack("validation.password".getLabel, SnackbarState.WARNING)
                        return@Observer
                    }

                    // The else-if branch below tests the opposite of this condition, so exactly
                    // one of the two branches runs.
                    if ((requireView().findViewById<Input>(AppR.id.new_password).text) != requireView().findViewById<Input>(
                            AppR.id.password_confirm
                        ).text
                    ) {
                        // A mismatch is shown inline on the confirmation field rather than as a
                        // snackbar. It stays until a later matching attempt clears it.
                        requireView().findViewById<Input>(AppR.id.password_confirm).error =
                            "validation.passwords-not-match".getLabel
                    } else if (requireView().findViewById<Input>(AppR.id.new_password).text == requireView().findViewById<Input>(
                            AppR.id.password_confirm
                        ).text
                    ) {
                        requireView().findViewById<Input>(AppR.id.password_confirm).error = null
                        // A null text falls back to an empty string.
                        viewModel.setPassword(requireView().findViewById<Input>(AppR.id.new_password).text ?: "")
                    }
                }
            }
        })

        // The labels are applied here and again each time onActivityCreated runs for a new view.
        applyLabels()
    }

    // Shows the custom snackbar layout with the given message, styled by state
    private fun makeSnack(message: String, state: SnackbarState) {
        // Both the context and the view are force-unwrapped, so calling this while the fragment is
        // detached or has no view throws.
        val context = context!!
        val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT)
        // 5000 ms replaces the LENGTH_SHORT passed to make.
        snackbar.duration = 5000
        // Making the default snackbar background transparent leaves only the inflated container's
        // background visible.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(R.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(R.id.desc).text = message
        // A tap plays the slide-out animation and dismisses the snackbar straight away.
        snackView.onClick {
            layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right))
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(R.id.container)
        val title = snackView.findViewById<TextView>(R.id.title)
        val icon = snackView.findViewById<ImageView>(R.id.icon)
        // The else branch covers WARNING and any other state. It uses the warning background but
        // the error icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error))
            }
        }
        // Index 0 puts the custom view ahead of the snackbar's default children.
        layout.addView(snackView, 0)
        layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left))
        snackbar.show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is registered with this fragment as lifecycle owner and starts disabled.
        // Back presses reach openRegistration only after something sets it enabled.
        requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            viewModel.openRegistration()
        }
    }

    /**
     * This exposes the shared registrationViewModel through the viewModel property that
     * BaseFragment declares.
     */
    override val viewModel: RegistrationViewModel
        get() = registrationViewModel
}

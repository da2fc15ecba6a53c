/*
 * Shows the email step of a password reset: it reads an address from the Input field, checks it,
 * and either shows a custom warning snackbar or passes the trimmed address to
 * ResetPasswordViewModel.requestEmailCode. Validation does not start from a click in this
 * fragment. It runs when the view model's authEvents emits TAB_EMAIL. The view model comes from
 * Koin's root scope and is bound to the grandparent fragment's ViewModelStore when there is one,
 * so other code resolving against that store gets the same instance. Hiding the page clears the
 * typed text.
 */
package me.obvalor.auth.ui.resetPassword.email

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import me.obvalor.R
import me.obvalor.auth.ui.resetPassword.ResetPasswordViewModel
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseFragment
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SnackbarState
import me.obvalor.core.extensions.isEmpty
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.custom.Input
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.annotation.KoinInternal

class ResetPasswordEmailFragment : BaseFragment(R.layout.fragment_reset_password_email) {

    // shared with the parent of the parent fragment when there is one
    @OptIn(KoinInternal::class)
    private val viewModelLazy: BaseViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // If Koin has no root scope, model stays null and the !! below throws NullPointerException
        // on first access. The lazy uses LazyThreadSafetyMode.NONE with no locking, so the first
        // read must happen on one thread, as it does from the lifecycle callbacks here.
        val rootScope = getKoin().scopeRegistry.rootScope
        var model: BaseViewModel? = null
        if (rootScope != null) {
            // This goes up two fragment levels. If either parent is missing, the fragment's own
            // store is used, and the view model then lives only as long as this fragment.
            val from = parentFragment?.parentFragment
            val store = from?.viewModelStore ?: viewModelStore
            // Only the class and the store are given. The other ViewModelParameter arguments stay
            // null.
            model = rootScope.getViewModel(
                ViewModelParameter(ResetPasswordViewModel::class, null, null, null, store, null)
            )
        }
        model!!
    }
    /**
     * The cast runs on every read, but the lazy resolves the instance just once.
     */
    override val viewModel: ResetPasswordViewModel
        get() = viewModelLazy as ResetPasswordViewModel

    /*
        init fragment
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // only fires while the view exists. Null events and any type other than TAB_EMAIL are
        // ignored.
        viewModel.authEvents.observe(viewLifecycleOwner, Observer { type ->
            if (type != null)
                if (type == AuthEventsTypes.TAB_EMAIL)
                    validateAndSubmitEmail()
        })
        // The hint text is looked up by label key each time the activity is created.
        requireView().findViewById<Input>(R.id.email_et)
            .hint = "fields.email-placeholder".getLabel
    }

    /*
        validate fields and send to the ViewModel
     */
    private fun validateAndSubmitEmail() {
        val email = requireView().findViewById<Input>(R.id.email_et)
        when {
            email.isEmpty() -> {
                val message = "fields.email".getLabel.getRequiredField
                val state = SnackbarState.WARNING
                // The !! calls throw if the fragment has no context or view. That cannot happen
                // here, because this runs only from the view-lifecycle observer.
                val currentContext = context!!
                val currentView = view!!
                // The built-in text is empty because the inflated custom view carries the message.
                // setDuration(5000) replaces LENGTH_SHORT with 5000 ms.
                val snackbar = Snackbar.make(currentView, "", Snackbar.LENGTH_SHORT)
                snackbar.setDuration(5000)
                // A transparent default background lets only the custom view's own drawable show.
                snackbar.view.setBackgroundColor(ContextCompat.getColor(currentContext, android.R.color.transparent))
                val layout = snackbar.view as Snackbar.SnackbarLayout
                // The view is inflated without a parent and added later as child 0 of the snackbar
                // layout.
                val snackView = layoutInflater.inflate(me.obvalor.core.R.layout.custom_snackbar, null)
                snackView.findViewById<TextView>(me.obvalor.core.R.id.desc).text = message
                // Tapping the custom view plays the slide-out animation and dismisses the snackbar
                // at once, without waiting for the animation to end.
                snackView.onClick {
                    layout.startAnimation(
                        AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_left_to_right)
                    )
                    snackbar.dismiss()
                }
                val container = snackView.findViewById<View>(me.obvalor.core.R.id.container)
                val title = snackView.findViewById<TextView>(me.obvalor.core.R.id.title)
                val icon = snackView.findViewById<ImageView>(me.obvalor.core.R.id.icon)
                // state is fixed to WARNING above, so only the else branch runs. It sets the
                // warning background and title and uses the error icon.
                when (state) {
                    SnackbarState.SUCCESS -> {
                        container.background =
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.background_snackbar_success)
                        title.text = "messages.success".getLabel
                        icon.setImageDrawable(
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.ic_snackbar_success)
                        )
                    }
                    SnackbarState.ERROR -> {
                        container.background =
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.background_snackbar_error)
                        title.text = "messages.error".getLabel
                        icon.setImageDrawable(
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.ic_snackbar_error)
                        )
                    }
                    else -> {
                        container.background =
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.background_snackbar_warning)
                        title.text = "messages.warning".getLabel
                        icon.setImageDrawable(
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.ic_snackbar_error)
                        )
                    }
                }
                // The custom view is attached before the slide-in animation starts and before
                // show, so it appears with the snackbar's first frame.
                layout.addView(snackView, 0)
                layout.startAnimation(
                    AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_right_to_left)
                )
                snackbar.show()
            }
            // Same snackbar build as the empty-field branch, with only the message changed. The
            // pattern is matched against the trimmed text, so surrounding spaces do not cause a
            // failure.
            !Patterns.EMAIL_ADDRESS.matcher(email.text.toString().trim()).matches() -> {
                val message = "validation.email".getLabel
                val state = SnackbarState.WARNING
                val currentContext = context!!
                val currentView = view!!
                val snackbar = Snackbar.make(currentView, "", Snackbar.LENGTH_SHORT)
                snackbar.setDuration(5000)
                snackbar.view.setBackgroundColor(ContextCompat.getColor(currentContext, android.R.color.transparent))
                val layout = snackbar.view as Snackbar.SnackbarLayout
                val snackView = layoutInflater.inflate(me.obvalor.core.R.layout.custom_snackbar, null)
                snackView.findViewById<TextView>(me.obvalor.core.R.id.desc).text = message
                snackView.onClick {
                    layout.startAnimation(
                        AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_left_to_right)
                    )
                    snackbar.dismiss()
                }
                val container = snackView.findViewById<View>(me.obvalor.core.R.id.container)
                val title = snackView.findViewById<TextView>(me.obvalor.core.R.id.title)
                val icon = snackView.findViewById<ImageView>(me.obvalor.core.R.id.icon)
                when (state) {
                    SnackbarState.SUCCESS -> {
                        container.background =
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.background_snackbar_success)
                        title.text = "messages.success".getLabel
                        icon.setImageDrawable(
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.ic_snackbar_success)
                        )
                    }
                    SnackbarState.ERROR -> {
                        container.background =
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.background_snackbar_error)
                        title.text = "messages.error".getLabel
                        icon.setImageDrawable(
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.ic_snackbar_error)
                        )
                    }
                    else -> {
                        container.background =
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.background_snackbar_warning)
                        title.text = "messages.warning".getLabel
                        icon.setImageDrawable(
                            ContextCompat.getDrawable(currentContext, me.obvalor.core.R.drawable.ic_snackbar_error)
                        )
                    }
                }
                layout.addView(snackView, 0)
                layout.startAnimation(
                    AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_right_to_left)
                )
                snackbar.show()
            }
            else -> viewModel.requestEmailCode(email.text.toString().trim())
        }
    }

    /*
       clear editText when the page is hidden
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        // The view can be null when this is called before the view is created or after it is
        // destroyed. The chain of safe calls then does nothing. The text is cleared only when
        // visibility becomes false.
        super.setMenuVisibility(menuVisible)
        if (!menuVisible)
            view?.findViewById<Input>(R.id.email_et)?.editText?.text?.clear()
    }

    /**
     * Only delegates to the superclass. No view references are kept, so there is nothing extra to
     * release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

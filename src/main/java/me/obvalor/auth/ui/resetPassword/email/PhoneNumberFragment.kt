/*
 * Collects a phone number for a password reset, checks it and asks the shared view model to send a
 * code. Once the activity is created, the number field is tied to the country picker, its maximum
 * length is reset to the hint's length after every edit, and the fragment watches the view model's
 * auth events. A TAB_SMS event runs validateAndSubmit, which either shows a warning through toast
 * or passes the picker's full number to requestPhoneCode. When the page is hidden, the typed
 * digits are cleared.
 */
package me.obvalor.auth.ui.resetPassword.email

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar
import com.hbb20.CountryCodePicker

import me.obvalor.auth.ui.resetPassword.ResetPasswordViewModel
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseFragment
import me.obvalor.core.R
import me.obvalor.core.SnackbarState
import me.obvalor.core.clickEnterAndHideKeyboard
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.setInputInternationalNumber
import me.obvalor.di.LayoutIds
import me.obvalor.di.ViewIds

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.annotation.KoinInternal

class PhoneNumberFragment : BaseFragment(LayoutIds.phoneNumberFragment) {

    // Shared with the grandparent fragment when there is one, otherwise scoped to this fragment
    @OptIn(KoinInternal::class)
    override val viewModel: ResetPasswordViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The result is force-unwrapped, so a null from getViewModel throws on the first read of
        // viewModel.
        getKoin().scopeRegistry.rootScope.getViewModel(
            ViewModelParameter(
                ResetPasswordViewModel::class,
                null,
                null,
                null,
                parentFragment?.parentFragment?.viewModelStore ?: viewModelStore,
                null
            )
        )!!
    }

    /**
     * requireView is safe to call here because onActivityCreated runs after onCreateView has
     * returned the view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setInputInternationalNumber(
                requireView().findViewById<LinearLayout>(ViewIds.myPhoneInput),
                requireView().findViewById(ViewIds.countryPicker),
                requireView().findViewById(ViewIds.editTextCountryCode),
                requireView().findViewById(ViewIds.editTextCarrierNumber)
            )

        requireView().findViewById<EditText>(ViewIds.editTextCarrierNumber)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                // Replacing the filters array drops any filter set earlier. The cap then always
                // matches the hint shown right now: for example, a 10-character hint limits the
                // field to 10 characters.
                override fun afterTextChanged(p0: Editable?) {
                    requireView().findViewById<EditText>(ViewIds.editTextCarrierNumber).filters =
                        arrayOf<InputFilter>(
                            InputFilter.LengthFilter(
                                requireView().findViewById<EditText>(ViewIds.editTextCarrierNumber).hint.length
                            )
                        )
                }
            })

        requireView().findViewById<EditText>(ViewIds.editTextCarrierNumber)
            .clickEnterAndHideKeyboard()

        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        // Null events and every type other than TAB_SMS are ignored.
        viewModel.authEvents.observe(viewLifecycleOwner, Observer { event ->
            event?.let {
                when (event) {
                    AuthEventsTypes.TAB_SMS -> this.validateAndSubmit()
                    else -> {}
                }
            }
        })
    }

    /**
     * Checks run in order, and the first failing one shows a single warning and stops: empty
     * field, then no match with Patterns.PHONE, then a length that differs from the hint. For
     * example, 9 digits against a 10-character hint gives the validation.phone warning. If all
     * three pass but the last condition fails, nothing is shown and no request is made.
     */
    private fun validateAndSubmit() {
        val number =
            requireView().findViewById<EditText>(ViewIds.editTextCarrierNumber).text
        // Read before any check and passed unchanged to requestPhoneCode.
        val fullNumberWithPlus =
            requireView().findViewById<CountryCodePicker>(ViewIds.countryPicker)
                .fullNumberWithPlus.toString()

        if (number.isEmpty()) {
            toast(
                "fields.phonenumber".getLabel.getRequiredField,
                SnackbarState.WARNING
            )
        } else if (!Patterns.PHONE.matcher(number.toString()).matches()) {
            toast(
                "validation.phone".getLabel,
                SnackbarState.WARNING
            )
        } else if (number.isNotEmpty() && number.length != requireView().findViewById<EditText>(
                ViewIds.editTextCarrierNumber
            ).hint.length
        ) {
            toast(
                "validation.phone".getLabel,
                SnackbarState.WARNING
            )
        } else if (requireView().findViewById<CountryCodePicker>(ViewIds.countryPicker)
                .fullNumberWithPlus.length > 4 || requireView().findViewById<CountryCodePicker>(
                ViewIds.countryPicker
            )
                .isValidFullNumber
        ) {
            viewModel.requestPhoneCode(fullNumberWithPlus)
        }
    }

    // Shows the custom snackbar layout with the given message, sliding in and out
    private fun toast(message: String, state: SnackbarState) {
        // Both force-unwraps throw if the fragment is detached or has no view when a warning is
        // raised.
        val context = context!!
        val rootView = view!!
        Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT).apply {
            // 5000 ms replaces the LENGTH_SHORT passed to make.
            duration = 5000
            // Making the default background transparent lets only the inflated layout's own
            // background show.
            this.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            val layout = this.view as Snackbar.SnackbarLayout
            val snackView = layoutInflater.inflate(R.layout.custom_snackbar, null)
            snackView.findViewById<TextView>(R.id.desc).text = message
            // Tapping the message starts the slide-out animation and dismisses it right away.
            snackView.onClick {
                layout.startAnimation(
                    AnimationUtils.loadAnimation(this.context, R.anim.snackbar_slide_left_to_right)
                )
                dismiss()
            }
            val container = snackView.findViewById<View>(R.id.container)
            val title = snackView.findViewById<TextView>(R.id.title)
            val icon = snackView.findViewById<ImageView>(R.id.icon)
            // WARNING and any other state get the warning background and title, but they use the
            // error icon.
            when (state) {
                SnackbarState.SUCCESS -> {
                    container.background =
                        ContextCompat.getDrawable(context, R.drawable.background_snackbar_success)
                    title.text = "messages.success".getLabel
                    icon.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success)
                    )
                }
                SnackbarState.ERROR -> {
                    container.background =
                        ContextCompat.getDrawable(context, R.drawable.background_snackbar_error)
                    title.text = "messages.error".getLabel
                    icon.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error)
                    )
                }
                else -> {
                    container.background =
                        ContextCompat.getDrawable(context, R.drawable.background_snackbar_warning)
                    title.text = "messages.warning".getLabel
                    icon.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error)
                    )
                }
            }
            // Index 0 puts the custom view before the layout's existing children, which carry the
            // empty default text.
            layout.addView(snackView, 0)
            layout.startAnimation(
                AnimationUtils.loadAnimation(this.context, R.anim.snackbar_slide_right_to_left)
            )
            show()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Pagers call this to mark pages shown or hidden, so leaving this page clears the number.
        // The safe calls cover the case where the view does not exist yet.
        if (!menuVisible) {
            view?.run {
                findViewById<EditText?>(ViewIds.editTextCarrierNumber)?.text?.clear()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

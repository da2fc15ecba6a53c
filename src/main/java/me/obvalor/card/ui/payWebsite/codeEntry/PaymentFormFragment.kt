/*
 * Builds the website payment form page, with code, amount and an optional message checked before
 * PayWebsiteViewModel.websiteCode is called. Code and amount must not be empty. The amount is also
 * checked against limits from the stored account, both on every edit and again on submit. Errors
 * are kept on the Input views, and the submit handler reads them back to decide whether to send.
 */
package me.obvalor.card.ui.payWebsite.codeEntry

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import me.obvalor.app.R
import me.obvalor.card.ui.payWebsite.PayWebsiteViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.enableMultilineScrollInScrollView
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.setCounterLetterLength
import me.obvalor.custom.Input
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PaymentFormFragment : BaseFragment(R.layout.fragment_pay_website_code) {

    // Shares the view model of the hosting fragment, falling back to its own store
    override val viewModel: PayWebsiteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        (parentFragment ?: this).getViewModel<PayWebsiteViewModel>()
    }

    /**
     * Source of the account whose pay_website_amount_min and pay_website_amount_max bound the
     * amount.
     */
    private val sharedPrefsManager: SharedPrefsManager by inject()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Button>(R.id.proceed_btn).apply {
            text = "website.proceed".getLabel
        }

        requireView().findViewById<Input>(R.id.amount)?.apply {
            // Assigning filters replaces any set in the layout; nine characters keep a digit-only
            // amount below Int.MAX_VALUE, so toInt in validateAmount cannot overflow on digits.
            editText?.filters = arrayOf(InputFilter.LengthFilter(9))
        }

        requireView().findViewById<Input>(R.id.code)?.apply {
            editText?.filters = arrayOf(InputFilter.LengthFilter(10))
        }

        requireView().findViewById<Button>(R.id.proceed_btn).apply {
            onClick {
                val requestCode = requireView().findViewById<Input>(R.id.code)
                // The required-field checks run first; validateAmount may then replace the amount
                // error with a range message or clear it, but only when an account is stored.
                requestCode.error = if (requestCode.text.isNullOrEmpty()) "fields.code".getLabel.getRequiredField else null

                val requestAmount = requireView().findViewById<Input>(R.id.amount)
                requestAmount.error = if (requestAmount.text.isNullOrEmpty()) "fields.amount".getLabel.getRequiredField else null

                validateAmount()

                // The request is sent only when neither input carries an error after both checks.
                if (listOf(requestCode, requestAmount).any { it.error != null }) {
                    return@onClick
                }

                val code = requireView().findViewById<Input>(R.id.code).text.toString()
                val amount = requireView().findViewById<Input>(R.id.amount).text.toString()
                val notes = requireView().findViewById<EditText>(R.id.message_et).text.toString()

                viewModel.websiteCode(code, amount, notes)
            }
        }

        requireView().findViewById<Input>(R.id.amount).editText?.apply {
            // Revalidating after each change shows or clears the range message while typing, not
            // only on submit.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    validateAmount()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        requireView().findViewById<EditText>(R.id.message_et).apply {
            setCounterLetterLength(requireView().findViewById(R.id.counter_letters))
            enableMultilineScrollInScrollView()
        }
    }

    private fun validateAmount() {
        // Without a stored account nothing is set, so the field keeps whatever error it already
        // had.
        sharedPrefsManager.account?.also { state ->
            val requestAmount = requireView().findViewById<Input>(R.id.amount)
            val transferAmount = requestAmount.text.toString().trim()

            // With min 10 and max 500: an empty field gets the required message, 1000 gets the max
            // message naming 500, 5 gets the min message naming 10, and 250 gets no error.
            requestAmount.error = when {
                transferAmount.isEmpty() -> "fields.amount".getLabel.getRequiredField
                transferAmount.toInt() > state.pay_website_amount_max -> getString(R.string.website_amount_max, state.pay_website_amount_max.toString())
                transferAmount.toInt() < state.pay_website_amount_min -> getString(R.string.website_amount_min, state.pay_website_amount_min.toString())
                else -> null
            }
        }
    }
}

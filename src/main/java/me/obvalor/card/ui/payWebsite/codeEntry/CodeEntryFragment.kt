/*
 * Shows a code entry form: a filled-in field's text goes to the shared PayWebsiteViewModel through
 * websiteOrder, while an empty field gets a required-field error and nothing is sent.
 */
package me.obvalor.card.ui.payWebsite.codeEntry

import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import me.obvalor.R
import me.obvalor.card.ui.payWebsite.PayWebsiteViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.sharedViewModel
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.custom.Input

class CodeEntryFragment : BaseFragment(R.layout.e_pay_website_code_entry) {

    // Shared with the parent fragment when there is one, otherwise scoped to this fragment
    override val viewModel: PayWebsiteViewModel by sharedViewModel(from = { parentFragment ?: this })

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val buttonProceed: Button = requireView().findViewById(R.id.proceed_btn)
        buttonProceed.text = "website.proceed".getLabel

        val inputCode: Input? = requireView().findViewById(R.id.code)
        // Caps the field at ten characters, so the code sent to websiteOrder is never longer than
        // that.
        inputCode?.editText?.filters = arrayOf(InputFilter.LengthFilter(10))

        buttonProceed.onClick {
            val input: Input = requireView().findViewById(R.id.code)

            // Setting null clears an error left from an earlier empty attempt, so a corrected
            // field stops showing it.
            input.error = if (input.text.isNullOrEmpty()) {
                "fields.code".getLabel.getRequiredField
            } else {
                null
            }

            if (input.error != null) return@onClick

            viewModel.websiteOrder(input.text.toString())
        }
    }

}

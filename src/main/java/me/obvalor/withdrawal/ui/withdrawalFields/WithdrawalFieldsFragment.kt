/*
 * Shows the input form for one withdrawal option, taken from the fragment arguments, together with
 * the main and pending balances. It can swap the form for an add-address prompt when the view
 * model's addressRequired emits true. onActivityCreated registers the observers, and the confirm
 * button's tag decides whether a click opens address settings or submits. On submit, the inputs
 * are validated and split into a request map and a summary map, which go to verifyWithdrawal.
 * WithdrawalFieldsScreen stores the option under the "WITHDRAWAL_FIELDS" key, which both the view
 * model factory and setupList read back.
 */
package me.obvalor.withdrawal.ui.withdrawalFields

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.os.bundleOf
import androidx.core.view.children

import kotlinx.android.synthetic.main.fragment_withdrawal_fields.*

import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.toStringOrNull
import me.obvalor.core.filter.ConfigWithdrawalOption
import me.obvalor.core.hide
import me.obvalor.core.hideKeyboard
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.terrakok.cicerone.android.support.SupportAppScreen

import timber.log.Timber

class WithdrawalFieldsFragment : BaseFragment(R.layout.fragment_withdrawal_fields) {

    override val viewModel: WithdrawalFieldsViewModel by viewModel {
        // The !! makes creation fail when the argument is missing, so the fragment must be built
        // through WithdrawalFieldsScreen.
        val withdrawalOption = arguments?.getParcelable<ConfigWithdrawalOption>("WITHDRAWAL_FIELDS")!!
        parametersOf(withdrawalOption)
    }
    private val sharedPrefsManager: SharedPrefsManager by inject()
    private val adapter: WithdrawalFieldsAdapter by lazy { WithdrawalFieldsAdapter() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireActivity().apply {
            // ADJUST_PAN pans the window so the focused field stays visible, instead of resizing
            // the layout under the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }

        initToolbar(viewModel.withdrawalField.label)
        initBalance(viewModel.getMainBalanceValue(), viewModel.getPendingBalanceValue())

        // Tapping any direct child of relativeLayout dismisses the keyboard, so taps outside an
        // input close it.
        relativeLayout.children.forEach { child ->
            child.onClick { child.hideKeyboard() }
        }

        nested_scroll_container.onClick {
            view?.hideKeyboard()
        }

        viewModel.fetchAccount()
        viewModel.checkAddressRequired()

        viewModel.addressRequired.observe(viewLifecycleOwner, { isAddressScreen ->
            updateAddressMode(isAddressScreen)
        })

        viewModel.mainBalance.observe(viewLifecycleOwner, {
            initBalance(it)
            // The fields are rebound on every balance change, with the balance parsed as a Double.
            // A text such as "12,50" does not parse and passes null.
            adapter.updateItems(viewModel.withdrawalField.fields, it.toDoubleOrNull())
        })
        viewModel.pendingBalance.observe(viewLifecycleOwner, {
            initPendingBalance(it)
        })

        viewModel.state.observe(viewLifecycleOwner, { state ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                else -> loadingDialog.dismiss()
            }
        })

        confirm_btn.onClick {
            // Only updateAddressMode sets this tag. A tag matching neither string makes the click
            // do nothing.
            val tag = confirm_btn.tag
            if (tag == "SETTINGS") {
                viewModel.navigateToAddress()
            } else if (tag == "WITHDRAWAL") {
                submitWithdrawal()
            }
        }

        setupList()
        setupLabels()
    }

    private fun submitWithdrawal() {
        val requestFields: MutableMap<String, String> = mutableMapOf()
        val summaryFields: MutableMap<String, String> = mutableMapOf()

        var errorMessage: String? = null
        // findViewHolderForAdapterPosition returns null for rows with no laid-out holder. Such
        // fields add no entry to either map.
        adapter.fields.forEachIndexed { index, field ->
            val viewHolder = (list.findViewHolderForAdapterPosition(index) as? WithdrawalFieldViewHolder)
            viewHolder?.let {
                val textInput = viewHolder.getCurrentInput()
                textInput?.validate(field)
                // The elvis keeps the first error found, so later rows cannot overwrite it.
                errorMessage = errorMessage ?: textInput?.error.toStringOrNull()
                val inputText = textInput?.text ?: ""
                // A select input shows a label but sends its source value. For example, shown text
                // "Bank A" with source label "Bank A" and value "bank_a" sends "bank_a", and an
                // unmatched label sends "".
                requestFields[field.field] = if (field.type == "select") {
                    field.source?.find { it.label == inputText }?.value ?: ""
                } else {
                    inputText
                }
                // The summary keeps the shown text, keyed by labelSummary, so two fields with the
                // same labelSummary keep only the last one.
                summaryFields[field.labelSummary] = inputText
            }
        }

        // If any row had an error, nothing is sent, and the error stays on that input.
        if (errorMessage.isNullOrBlank()) {
            if (viewModel.isAmountAboveMinimum()) {
                // "type" is added after the fields, so it replaces any field also named "type".
                requestFields.putAll(mapOf("type" to viewModel.withdrawalField.option))
                viewModel.verifyWithdrawal(
                    requestFields,
                    summaryFields,
                    viewModel.withdrawalField.confirmImage,
                    "messages.success".getLabel,
                    "withdrawals.check_status".getLabel
                )
            } else {
                viewModel.error("messages.withdrawal.notenoughbalance".getLabel)
            }
        }
    }

    private fun setupList() {
        // The adapter is always attached. The description is only set up once the main balance
        // parses as a number
        list.adapter = adapter
        // The try and the trailing elvis both return early: one when reading the balance throws,
        // the other when it yields null.
        try {
            viewModel.getMainBalanceValue()?.toDoubleOrNull()
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
            return
        } ?: return
        // Without a parsable balance the description is left untouched.
        arguments?.getParcelable<ConfigWithdrawalOption>("WITHDRAWAL_FIELDS")?.let { withdrawalOption ->

            description.apply {
                visibility = if (withdrawalOption.description.isEmpty()) View.GONE else View.VISIBLE
                text = withdrawalOption.description
                // The stored flag is inverted, so an option whose description was marked shown
                // starts collapsed. onChange saves each toggle under that option.
                isShowing = !sharedPrefsManager.showedWithdrawalDescription(withdrawalOption.option)
                onChange = { showing ->
                    sharedPrefsManager.showedWithdrawalDescription(withdrawalOption.option, showing)
                }
            }
        }
    }

    private fun setupLabels() {
        set_address_tv.apply {
            text = "withdrawals.address-is-required".getLabel
        }

        confirm_btn.apply {
            text = "withdrawals.submit".getLabel
        }
    }

    private fun updateAddressMode(isAddressScreen: Boolean) {
        if (isAddressScreen) {
            // Address mode hides the form and balance, and reuses the confirm button as the
            // add-address action by changing its background, text and tag.
            list.hide()
            balance_layout.hide()
            pin_image.show()
            set_address_tv.show()
            with(confirm_btn) {
                setBackgroundResource(R.drawable.bg_add_address_button)
                text = "actions.add-address".getLabel
                tag = "SETTINGS"
            }
        } else {
            with(confirm_btn) {
                tag = "WITHDRAWAL"
                text = "withdrawals.submit".getLabel
            }
            pin_image.hide()
            set_address_tv.hide()
        }
    }

    /**
     * As a data class, two screens are equal when their options are equal.
     */
    data class WithdrawalFieldsScreen(private val item: ConfigWithdrawalOption) : SupportAppScreen() {

        override fun getFragment() = WithdrawalFieldsFragment().apply {
            arguments = bundleOf("WITHDRAWAL_FIELDS" to item)
        }
    }
}

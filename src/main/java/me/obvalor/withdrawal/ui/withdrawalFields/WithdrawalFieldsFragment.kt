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
import me.obvalor.core.labelManager.getGetLabel
import me.obvalor.core.show

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.terrakok.cicerone.android.support.SupportAppScreen

import timber.log.Timber

class WithdrawalFieldsFragment : BaseFragment(R.layout.fragment_withdrawal_fields) {

    override val viewModel: WithdrawalFieldsViewModel by viewModel {
        // Throws if the fragment was not created through WithdrawalFieldsScreen, which is the only
        // shown code that puts this argument.
        val withdrawalOption = arguments?.getParcelable<ConfigWithdrawalOption>("WITHDRAWAL_FIELDS")!!
        parametersOf(withdrawalOption)
    }
    private val sharedPrefsManager: SharedPrefsManager by inject()
    private val adapter: WithdrawalFieldsAdapter by lazy { WithdrawalFieldsAdapter() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireActivity().apply {
            // Pans the window rather than resizing it when the keyboard opens, so the layout keeps
            // its size.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }

        initToolbar(viewModel.getWithdrawalOption().label)
        initBalance(viewModel.getMainBalanceValue(), viewModel.getPendingBalanceValue())

        relativeLayout.children.forEach { child ->
            child.onClick { child.hideKeyboard() }
        }

        nested_scroll_container.onClick {
            view?.hideKeyboard()
        }

        viewModel.fetchAccount()
        viewModel.checkAddressRequired()

        viewModel.getAddressRequired().observe(viewLifecycleOwner, { isAddressScreen ->
            updateAddressMode(isAddressScreen)
        })

        viewModel.getMainBalance().observe(viewLifecycleOwner, {
            initBalance(it)
            // Rebuilds the rows on every balance emission. A balance that does not parse is passed
            // as null.
            adapter.updateItems(viewModel.getWithdrawalOption().fields, it.toDoubleOrNull())
        })
        viewModel.getPendingBalance().observe(viewLifecycleOwner, {
            initPendingBalance(it)
        })

        viewModel.getState().observe(viewLifecycleOwner, { state ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                else -> loadingDialog.dismiss()
            }
        })

        confirm_btn.onClick {
            val tag = confirm_btn.tag
            // The tag is null until updateAddressMode first runs, so a click before
            // getAddressRequired emits does nothing.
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
        val requestFields: MutableMap<String, String?> = mutableMapOf()
        val summaryFields: MutableMap<String, String?> = mutableMapOf()

        var errorMessage: String? = null
        // Only rows that currently have a view holder are validated and read. Fields without one
        // are absent from both maps.
        adapter.fields.forEachIndexed { index, field ->
            val viewHolder = (list.findViewHolderForAdapterPosition(index) as? WithdrawalFieldViewHolder)
            viewHolder?.let {
                val textInput = viewHolder.getCurrentInput()
                textInput?.validate(field)
                // Keeps the first error found. Later fields are still validated so that each input
                // can show its own error.
                errorMessage = errorMessage ?: textInput?.error.toStringOrNull()
                val inputText = textInput?.text ?: ""
                // Select fields send the value of the option whose label matches the shown text,
                // or an empty string if none matches. The summary always gets the shown text.
                requestFields[field.field] = if (field.type == "select") {
                    field.source?.find { it.label == inputText }?.value ?: ""
                } else {
                    inputText
                }
                summaryFields[field.labelSummary] = inputText
            }
        }

        if (errorMessage.isNullOrBlank()) {
            if (viewModel.isAmountAboveMinimum()) {
                // Added after the field loop, so it replaces any field whose key is also "type".
                requestFields.putAll(mapOf("type" to viewModel.getWithdrawalOption().option))
                viewModel.verifyWithdrawal(
                    requestFields,
                    summaryFields,
                    viewModel.getWithdrawalOption().confirmImage,
                    getGetLabel("messages.success"),
                    getGetLabel("withdrawals.check_status")
                )
            } else {
                viewModel.error(getGetLabel("messages.withdrawal.notenoughbalance"))
            }
        }
    }

    private fun setupList() {
        // The list is only set up once the main balance parses as a number
        try {
            viewModel.getMainBalanceValue()?.toDoubleOrNull()
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
            return
        } ?: return
        // The adapter is only attached after the balance check passes. Otherwise the list stays
        // empty and the description is left untouched.
        list.adapter = adapter
        arguments?.getParcelable<ConfigWithdrawalOption>("WITHDRAWAL_FIELDS")?.let { withdrawalOption ->

            description.apply {
                visibility = if (withdrawalOption.description.isEmpty()) View.GONE else View.VISIBLE
                setText(withdrawalOption.description)
                // The description starts expanded until its state has been stored for this option.
                // Each toggle stores the new state.
                setShowing(!sharedPrefsManager.showedWithdrawalDescription(withdrawalOption.option))
                setOnChange { showing ->
                    sharedPrefsManager.showedWithdrawalDescription(withdrawalOption.option, showing)
                }
            }
        }
    }

    private fun setupLabels() {
        set_address_tv.apply {
            text = getGetLabel("withdrawals.address-is-required")
        }

        confirm_btn.apply {
            text = getGetLabel("withdrawals.submit")
        }
    }

    private fun updateAddressMode(isAddressScreen: Boolean) {
        if (isAddressScreen) {
            list.hide()
            balance_layout.hide()
            pin_image.show()
            set_address_tv.show()
            with(confirm_btn) {
                setBackgroundResource(R.drawable.bg_add_address_button)
                text = getGetLabel("actions.add-address")
                tag = "SETTINGS"
            }
        } else {
            with(confirm_btn) {
                tag = "WITHDRAWAL"
                text = getGetLabel("withdrawals.submit")
            }
            pin_image.hide()
            set_address_tv.hide()
        }
    }

    data class WithdrawalFieldsScreen(private val item: ConfigWithdrawalOption) : SupportAppScreen() {

        override fun getFragment() = WithdrawalFieldsFragment().apply {
            // Uses the same key that viewModel and setupList read.
            arguments = bundleOf("WITHDRAWAL_FIELDS" to item)
        }
    }
}

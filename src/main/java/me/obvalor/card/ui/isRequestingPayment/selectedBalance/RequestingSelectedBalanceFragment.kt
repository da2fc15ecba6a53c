/*
 * Lets the user pay a payment request from their account balance, prefilled with the requested
 * amount. The screen object puts a DepositOptions and a RequestingInfo into the arguments, and
 * those become the parameters of the fragment's own view model. A RequestingFlowViewModel shared
 * through the parent fragment's store supplies the request reference id and the remaining amount.
 * Confirming the form validates the amount and calls payVerify. The resulting payVerifyResponse
 * then opens a balance confirmation through the view model.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedBalance

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_requesting_selected_balance.*
import me.obvalor.R
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingFlowViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.BaseViewModel
import me.obvalor.core.HasCollapsing
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.amountToDouble
import me.obvalor.core.animationEnoughBalance
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.model.DepositOptions
import me.obvalor.model.PayVerifyResponse
import me.obvalor.model.RequestingInfo
import org.koin.android.ext.android.getKoin
import org.koin.core.annotation.KoinInternal
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen
import timber.log.Timber

/**
 * Views are reached through synthetic layout accessors, so they are usable only after the view has
 * been created.
 */
class RequestingSelectedBalanceFragment : BaseFragment(R.layout.fragment_requesting_selected_balance) {

    /**
     * The two argument keys must match the ones written in
     * RequestingSelectedBalanceScreen.getFragment. Any mismatch yields null parameters.
     */
    override val viewModel: RequestingSelectedBalanceViewModel by viewModel {
        parametersOf(
            requireArguments().getParcelable<DepositOptions>("LYB_ALL_CRYPTO_CURRENCY"),
            requireArguments().getParcelable<RequestingInfo>("REQUESTING_INFO")
        )
    }

    // The flow view model lives in the parent fragment's store, falling back to this fragment's own store
    @OptIn(KoinInternal::class)
    private val depositFlow: RequestingFlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // If the root scope is null, model stays null and the !! on the last line throws on first
        // access.
        val rootScope = getKoin().scopeRegistry.rootScope
        val model: BaseViewModel? = rootScope?.let {
            it.getViewModel(
                ViewModelParameter(
                    RequestingFlowViewModel::class,
                    null,
                    null,
                    null,
                    parentFragment?.viewModelStore ?: viewModelStore,
                    null
                )
            ) as BaseViewModel
        }
        model!! as RequestingFlowViewModel
    }

    /**
     * Built exactly like depositFlow, with the same class and the same store. It is used for
     * remainingAmountState, while depositFlow serves getRequestFlow.
     */
    @OptIn(KoinInternal::class)
    private val flowModel: RequestingFlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val rootScope = getKoin().scopeRegistry.rootScope
        val model: BaseViewModel? = rootScope?.let {
            it.getViewModel(
                ViewModelParameter(
                    RequestingFlowViewModel::class,
                    null,
                    null,
                    null,
                    parentFragment?.viewModelStore ?: viewModelStore,
                    null
                )
            ) as BaseViewModel
        }
        model!! as RequestingFlowViewModel
    }

    /**
     * Cicerone screen that creates this fragment and packs the deposit option and the request info
     * into its arguments bundle.
     */
    data class RequestingSelectedBalanceScreen(
        private val item: DepositOptions,
        private val requestingInfo: RequestingInfo,
    ) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return RequestingSelectedBalanceFragment().apply {
                arguments = bundleOf(
                    "LYB_ALL_CRYPTO_CURRENCY" to item,
                    "REQUESTING_INFO" to requestingInfo
                )
            }
        }
    }

    /**
     * Texts come from label keys rather than string resources. The amount caption gets a trailing
     * colon, for example "Amount:".
     */
    private fun setLabels() {
        nameObvaLorBalance.text = "balance.label".getLabel
        nameAmount.text = "fields.amount".getLabel + ":"
        confirm.text = "actions.pay-now".getLabel
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Setup order matters: the field is prefilled before its TextWatcher is attached, and the
        // observers are registered before the flow's remainingAmountState is written.
        super.onActivityCreated(savedInstanceState)

        val title = "request-payment.pay-with-balance".getLabel

        initToolbar(title)

        setLabels()

        // A null or non-numeric amount becomes 0.0. For example, "12.5" shows as "12.5", and a
        // missing amount shows as "0.0".
        val requestedAmount = (viewModel.requestingInfo.amount?.toDoubleOrNull() ?: 0.0)
        val username = viewModel.requestingInfo.name ?: ""

        amount.setText(requestedAmount.toString())

        amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            // Any edit restores the normal background, which clears the error drawable that
            // validateAndPay may have set.
            override fun afterTextChanged(editable: Editable?) {
                amount.background = requireContext().let {
                    ContextCompat.getDrawable(
                        it, R.drawable.background_edit_text
                    )
                }
            }
        });

        // Initial balance text from getSendBalance. If its string form does not parse as a double,
        // the error is only logged and the text stays as it was.
        try {
            balance.text = balance.context.getString(
                me.obvalor.core.R.string.dollar_and_amount_float,
                viewModel.getSendBalance().toString().toDouble()
            )
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }

        // Later balance updates reformat the text with the same dollar format string.
        viewModel.balance.observe(viewLifecycleOwner, Observer {
            balance.text =
                balance.context.getString(me.obvalor.core.R.string.dollar_and_amount_float, it.toString().toDoubleOrNull())
        })


        // The loading dialog shows only while the state is LOADING. Every other state dismisses
        // it.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            val dialog = loadingDialog
            if (state == State.LOADING) {
                dialog.show()
            } else {
                dialog.dismiss()
            }
        })

        confirm.onClick {
            validateAndPay(requestedAmount)
        }

        // Pushes the bottom content up by the parent's app bar offset. If the parent does not
        // implement HasCollapsing, the height is 0.
        bottom_margin.apply {

            val params = layoutParams as ViewGroup.LayoutParams

            params.height = (parentFragment as? HasCollapsing)?.appBarOffset ?: 0

            layoutParams = params

        }

        // A verify response moves on to the confirmation step. A null value throws because of the
        // !!.
        viewModel.payVerifyResponse.observe(
            viewLifecycleOwner,
            Observer { payVerify ->
                confirmPayment(requestedAmount, username, payVerify!!)
            }

        )

        // Each remaining-amount emission overwrites whatever the user typed. A null value sets the
        // field text to null.
        getRequestFlow().remainingAmount.observe(viewLifecycleOwner, Observer { value ->
            amount.setText(value?.toString())
        })

        // Publishes the option's discounted requested amount to the shared flow.
        flowModel.remainingAmountState.value = viewModel.item.requested_discounted

        // The callback is tied to this fragment's lifecycle. It clears the shared remaining amount
        // before leaving so the next screen does not see a stale value.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            flowModel.remainingAmountState.value = null
            viewModel.exit()
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure: empty field, non-positive
     * value, parse failure, then balance too low. Only when all of them pass is payVerify called.
     */
    private fun validateAndPay(requestedAmount: Double) {
        // Validate the input
        if (amount.text.isNullOrEmpty()) {
            // The error drawable stays until the next edit, when the TextWatcher resets it.
            amount.background = ContextCompat.getDrawable(
                requireContext(), R.drawable.background_edit_text_error
            )
            showSnackbar(
                "fields.amount".getLabel.getRequiredField,
                SnackbarState.WARNING
            )
            return
        }

        try {
            // Zero or negative amounts stop with the minimum-amount warning, with {amount}
            // replaced by "$1". A parse failure is logged, marks the field as an error and stops the flow.
            if (amount.text.toString().toDouble() <= 0) {
                val message = "validation.minimum-amount-is".getLabel.replace(
                    "{amount}",
                    "\$1"
                )

                showSnackbar(message, SnackbarState.WARNING)

                return
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
            amount.background = ContextCompat.getDrawable(
                requireContext(), R.drawable.background_edit_text_error
            )
            return
        }

        // Validation passed, so any earlier error drawable is cleared.
        amount.background = requireContext().let {
            ContextCompat.getDrawable(
                it, R.drawable.background_edit_text
            )
        }

        val amountText = amount.text
        // Balance and entry are both read back from their displayed texts. If the balance parses
        // to 40 and the entry to 50, 40 < 50 triggers the insufficient-balance animation and
        // nothing is sent.
        if (!amountText.isNullOrBlank()) {
            val selectedAmount = balance.text.toString().amountToDouble()
            val enterAmount = amount.text.toString().amountToDouble()
            if (selectedAmount < enterAmount) {
                balance.animationEnoughBalance(
                    amount
                )
                return
            }
        }

        val filledAmount = amount


        // Sends the flow's request reference id with the typed amount. It falls back to the
        // prefilled amount if the text does not parse.
        viewModel.payVerify(
            getRequestFlow().requestRefId, filledAmount.text.toString().toDoubleOrNull() ?: requestedAmount
        )

    }

    /**
     * Rereads the field rather than reusing the verified amount, so the confirmation shows the
     * field's current value. For example, 12.5 appears as "$12.5" next to the username, and the
     * response's huid is passed along.
     */
    private fun confirmPayment(requestedAmount: Double, username: String, payVerify: PayVerifyResponse) {
        val filledAmount = amount
        val paidAmount = filledAmount.text.toString().toDoubleOrNull() ?: requestedAmount

        viewModel.showBalanceConfirmation(
            "actions.pay-now".getLabel,
            "messages.confirm-payment-from-balance".getLabel,
            mapOf(
                "Name" to username,
                "Amount" to "\$$paidAmount"
            ),
            "messages.success".getLabel,
            "transactions.check_status".getLabel,
            getRequestFlow().requestRefId,
            paidAmount,
            payVerify.huid
        )
    }

    /**
     * A default snackbar with empty text is made transparent, and the custom layout is inserted at
     * index 0 so it sits beneath the default text view. The duration is set to 5000 ms, and
     * tapping the view slides it out and dismisses it.
     */
    private fun showSnackbar(message: String, state: SnackbarState) {
        // Both lookups throw if the fragment is detached or has no view.
        val context = context!!
        val view = view!!
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
        snackbar.duration = 5000
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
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
        // SUCCESS and ERROR get their own background, title and icon. Every other state gets the
        // warning background and title with the error icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_error))
            }
            else -> {
                container.background =
                    ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, me.obvalor.core.R.drawable.ic_snackbar_error))
            }
        }
        layout.addView(snackView, 0)
        layout.startAnimation(
            AnimationUtils.loadAnimation(snackbar.context, me.obvalor.core.R.anim.snackbar_slide_right_to_left)
        )
        snackbar.show()
    }

    /**
     * Returns depositFlow, the source of the request reference id and the remaining amount.
     */
    private fun getRequestFlow(): RequestingFlowViewModel {
        return depositFlow
    }
}

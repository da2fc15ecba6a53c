/*
 * Screen for sending a payment: the user enters an amount, an optional note and a contact on one
 * of three tabbed ContactInputFragment pages (username, SMS, email). The send button asks the
 * current page to submitField, and submitPayment runs whenever the view model's message event
 * delivers a contact string. submitPayment checks the amount against the live balance and the
 * account's min and max, then calls verifySend. The send result event builds a labelled summary
 * for confirmSend, while the state events drive the loading dialog and error snackbars.
 * SendPaymentFragmentFactory's bundle prefills the username page and the amount field.
 */
package me.obvalor.card.ui.sendPayment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.animationEnoughBalance
import me.obvalor.core.enableMultilineScrollInScrollView
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.withUSD
import me.obvalor.core.hideKeyboard
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.setCounterLetterLength
import me.obvalor.core.view.DollarPrefixEditText
import me.obvalor.model.SendPaymentResult
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen
import timber.log.Timber
import me.obvalor.core.R as CoreR

class SendPaymentFragment : BaseFragment(R.layout.fragment_send_payment) {

    override val viewModel: SendPaymentViewModel by viewModel()
    /**
     * One adapter instance serves the whole screen: setupPager fills it, and the other handlers
     * look up the page for the current tab position through it.
     */
    private val pagerAdapter: PaymentPagerAdapter by lazy {
        PaymentPagerAdapter(childFragmentManager)
    }
    /**
     * Both arguments are read lazily from the bundle set by SendPaymentFragmentFactory.
     * requireArguments throws if the fragment was created without a bundle.
     */
    private val argUsername by lazy { requireArguments().getString("username") }
    private val argAmount by lazy { requireArguments().getString("amount") }

    /**
     * The checks run in a fixed order, and the first failure shows one message and returns without
     * sending: empty amount, empty contact, balance and limits, then the contact key is added.
     * With balance "100" and amount "150", only the not-enough-balance warning appears.
     */
    private fun submitPayment(contact: String) {
        // The cast assumes every pager page is a ContactInputFragment; the contact type comes from
        // whichever tab is selected when this runs.
        val sendKeyType = (pagerAdapter.getItem(requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) as ContactInputFragment)
            .contactType

        // Holds amount and note first; the contact key is added only after every check has passed.
        val paymentMap = mutableMapOf<String, String>()

        val amountInput = requireView().findViewById<DollarPrefixEditText>(R.id.input_amount)
        // Only null or empty text fails here. An amount of " " passes, then fails to parse inside
        // the try below and shows the generic error snackbar.
        if (!amountInput.text.isNullOrEmpty()) {
            paymentMap.putAll(
                listOf(
                    "amount" to requireView().findViewById<DollarPrefixEditText>(R.id.input_amount).text.toString(),
                    "note" to requireView().findViewById<EditText>(R.id.message_et).text.toString(),
                )
            )
        } else {
            // The red background stays until the next edit, when afterTextChanged in
            // onActivityCreated resets it to input_background.
            amountInput.background = ContextCompat.getDrawable(
                amountInput.context,
                R.drawable.input_error_background
            )
            showRequiredSnackbar("fields.amount")
            return
        }

        if (contact.isEmpty()) {
            // This when covers all three SendMethod values, so each tab has its own required-field
            // message.
            when (sendKeyType) {
                SendMethod.USER_NAME -> showRequiredSnackbar("fields.username")
                SendMethod.SMS -> showRequiredSnackbar("fields.phonenumber")
                SendMethod.EMAIL -> showRequiredSnackbar("fields.email")
            }
            return
        }

        try {
            // This is the available balance from sendBalanceLive. If it is null or not numeric, the
            // exception is caught below, an error snackbar is shown and nothing is sent.
            val largeAmount = viewModel.sendBalanceLive.value?.toDouble()!!
            // Parsing throws for text such as "12a", and the catch below turns that into the error
            // snackbar.
            val smallAmount = requireView().findViewById<DollarPrefixEditText>(R.id.input_amount).text.toString().toDouble()

            // With no current account, either limit returns silently, and the user sees no
            // message.
            val maxAmount = viewModel.getCurrentAccount()?.send_amount_max ?: return
            val minAmount = viewModel.getCurrentAccount()?.send_amount_min ?: return

            // The balance check comes first, so with balance 100, max 50 and amount 80 the user
            // sees the balance warning, not the max one. Both limits are inclusive: an amount
            // equal to min or max passes.
            when {
                largeAmount < smallAmount -> {
                    showNotEnoughBalance()
                    return
                }
                smallAmount < minAmount -> {
                    // The label's "{amount}" placeholder is replaced with the limit formatted by
                    // withUSD.
                    val msgMinAmount = "validation.minimum-amount-is".getLabel
                        .replace("{amount}", minAmount.toString().withUSD())
                    showWarningSnackbar(msgMinAmount)
                    return
                }
                smallAmount > maxAmount -> {
                    val msgMaxAmount = "validation.maximum-amount-is".getLabel
                        .replace("{amount}", maxAmount.toString().withUSD())
                    showWarningSnackbar(msgMaxAmount)
                    return
                }
            }
        } catch (e: Exception) {
            Timber.d(e.localizedMessage)
            showErrorSnackbar()
            return
        }

        // The contact goes under a key that depends on the selected tab: "username", "phone" or
        // "email".
        when (sendKeyType) {
            SendMethod.USER_NAME -> paymentMap["username"] = contact
            SendMethod.SMS -> paymentMap["phone"] = contact
            SendMethod.EMAIL -> paymentMap["email"] = contact
        }

        // A finished map looks like {amount="25", note="", phone="5551234"}.
        viewModel.verifySend(paymentMap)
    }

    private fun showRequiredSnackbar(labelKey: String) {
        // The field's translated name is wrapped by getRequiredField into the required-field
        // message.
        val msg = labelKey.getLabel.getRequiredField
        showSnackbar(msg, SnackbarState.WARNING)
    }

    private fun showNotEnoughBalance() {
        val msg = "messages.send.notenoughbalance".getLabel
        showSnackbar(msg, SnackbarState.WARNING)
    }

    private fun showWarningSnackbar(msg: String) {
        showSnackbar(msg, SnackbarState.WARNING)
    }

    private fun showErrorSnackbar() {
        val msg = "messages.error".getLabel
        showSnackbar(msg, SnackbarState.ERROR)
    }

    // Transparent snackbar carrying the custom layout, sliding in from the right; tapping it slides it out.
    private fun showSnackbar(message: String, state: SnackbarState) {
        // Both context!! and view!! throw if this runs while the fragment has no context or view.
        val context = context!!
        val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT).apply {
            // The 5000 ms duration replaces the LENGTH_SHORT passed to make.
            duration = 5000
        }
        // The transparent background lets the inflated custom layout supply all the visible
        // styling.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(CoreR.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(CoreR.id.desc).text = message
        snackView.onClick {
            snackbarLayout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_left_to_right)
            )
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(CoreR.id.container)
        val title = snackView.findViewById<TextView>(CoreR.id.title)
        val icon = snackView.findViewById<ImageView>(CoreR.id.icon)
        // SUCCESS and ERROR have their own styles; WARNING and any other state fall to the warning
        // background with the error icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_error))
            }
        }
        // Index 0 puts the custom view ahead of the snackbar's own children.
        snackbarLayout.addView(snackView, 0)
        snackbarLayout.startAnimation(
            AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_right_to_left)
        )
        snackbar.show()
    }

    /**
     * Fills the static labels and hints from the label manager; onActivityCreated calls it last.
     */
    private fun setupTypeField() {
        requireView().findViewById<TextView>(R.id.nameEnterAmount).apply {
            text = "send-payment.amount-label".getLabel
        }
        requireView().findViewById<EditText>(R.id.input_amount).apply {
            hint = "fields.amount-placeholder".getLabel
        }
        requireView().findViewById<TextView>(R.id.note_tv).apply {
            text = "request-payment.notes-label".getLabel
        }
        requireView().findViewById<EditText>(R.id.message_et).apply {
            hint = "send-payment.notes-placeholder".getLabel
        }
        requireView().findViewById<Button>(R.id.send_bt).apply {
            text = "send-payment.submit".getLabel
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("send-payment.title".getLabel)
        // Shows the current balance right away; sendBalanceLive updates redraw it later.
        initBalance(viewModel.getSendBalance(), viewModel.getSendPendingBalance(), "balance.available-to-send".getLabel)
        // With adjust-pan the window shifts instead of resizing when the keyboard opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Loads the account whose send_amount_min and send_amount_max submitPayment needs; until
        // it arrives, submitPayment returns silently.
        viewModel.getAccount()
        setupPager()
        val amount = argAmount
        // A blank amount argument becomes "" before it fills the field.
        requireView().findViewById<EditText>(R.id.input_amount).setText(amount?.ifBlank { "" })
        requireView().findViewById<EditText>(R.id.message_et).apply {
            setCounterLetterLength(requireView().findViewById(R.id.counter_letters))
            enableMultilineScrollInScrollView()
        }

        requireView().findViewById<DollarPrefixEditText>(R.id.input_amount).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Any edit clears the error background that submitPayment sets for an empty
                // amount.
                override fun afterTextChanged(p0: Editable?) {
                    val amountInput = requireView().findViewById<DollarPrefixEditText>(R.id.input_amount)
                    amountInput.background =
                        ContextCompat.getDrawable(amountInput.context, R.drawable.input_background)
                }

            })
        }

        // setupWithViewPager keeps currentItem in step with the selected tab, so this reaches the
        // same page that the other handlers look up by tab position.
        requireView().findViewById<Button>(R.id.send_bt).onClick {
            (pagerAdapter.getItem(requireView().findViewById<WrapContentViewPager>(R.id.viewPager).currentItem) as ContactInputFragment).submitField()

            // This balance check only plays an animation. Sending still depends on the message
            // event and on submitPayment's checks.
            if (!requireView().findViewById<DollarPrefixEditText>(R.id.input_amount).text.isNullOrBlank()) {
                // The balance label text loses a leading "$" before parsing, so "$25.50" becomes
                // 25.5. An amount of 30 would then trigger the balance animation.
                // "---" (no balance yet) or an amount of "." is left to submitPayment's checks.
                val enoughBalance = view?.findViewById<TextView>(R.id.main_balance)?.text
                    .toString()
                    .removePrefix("$")
                    .toDoubleOrNull() ?: return@onClick
                // A non-numeric amount skips the animation.
                val setBalance = requireView().findViewById<DollarPrefixEditText>(R.id.input_amount).text.toString().toDoubleOrNull() ?: return@onClick
                if (enoughBalance < setBalance) {
                    view?.findViewById<TextView>(R.id.main_balance)
                        ?.animationEnoughBalance(requireView().findViewById(R.id.input_amount))
                }

            }
        }

        // Updates from sendBalanceLive redraw the balance with an empty pending value.
        viewModel.sendBalanceLive.observe(viewLifecycleOwner, Observer<String> {
            initBalance(it, "", "balance.available-to-send".getLabel)
        })

        // Pending balance updates arrive separately from the available balance.
        viewModel.sendPendingLive.observe(viewLifecycleOwner, Observer<String> {
            initPendingBalance(it)
        })

        viewModel.getMessageEvent().observe(viewLifecycleOwner, Observer<String?> {
            // Each emitted contact starts a full validation pass. A null value throws here.
            submitPayment(contact = it!!)
        })


        viewModel.state.observe(viewLifecycleOwner, Observer<State> {
            when (it) {
                State.LOADING -> loadingDialog.show()
                // DATA and ERROR both close the dialog; other states leave it as it is.
                State.DATA, State.ERROR -> loadingDialog.dismiss()
                else -> null
            }
        })

        // A null result is ignored. Otherwise the summary is built from the tab that is selected
        // at this moment.
        viewModel.getSendResultEvent().observe(viewLifecycleOwner, Observer<SendPaymentResult?> {
            if (it != null) {
                val contactMethod =
                    when ((pagerAdapter.getItem(requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) as ContactInputFragment)
                        .contactType) {
                        SendMethod.USER_NAME -> "fields.username".getLabel
                        SendMethod.EMAIL -> "fields.email".getLabel
                        SendMethod.SMS -> "fields.phonenumber".getLabel
                    }
                // The contact shown for confirmation is the last value of the message event, the
                // same string submitPayment received.
                val contactValue = viewModel.getMessageEvent().value!!
                val amount = requireView().findViewById<DollarPrefixEditText>(R.id.input_amount).text.toString()

                // Keys are translated labels and values are the entered data. An amount of "25" is
                // shown as "$25".
                val senderInformation = mapOf(
                    contactMethod to contactValue,
                    "fields.amount".getLabel to "$$amount",
                    "send-payment.notes-label".getLabel to requireView().findViewById<EditText>(R.id.message_et).text.toString()
                )

                viewModel.confirmSend(
                    askTitle = "send-payment.title".getLabel,
                    askQuestion = it.message ?: "messages.confirm-information".getLabel,
                    successText = "messages.success".getLabel,
                    successButton = "transactions.check_status".getLabel,
                    data = senderInformation,
                    sendPaymentResult = it
                )
            }
        })

        // This tracks the send request itself. ERROR shows an error snackbar before closing the
        // dialog.
        viewModel.getSendStateEvent().observe(viewLifecycleOwner, Observer<LoadState?> {
            when (it) {
                LoadState.LOADING -> loadingDialog.show()
                LoadState.DATA -> loadingDialog.dismiss()
                LoadState.ERROR -> {
                    showSnackbar("messages.error".getLabel, SnackbarState.ERROR)
                    loadingDialog.dismiss()
                }
                else -> null
            }
        })

        setupTypeField()
    }

    private fun setupPager() {
        val username = argUsername ?: ""
        // List order sets the tab positions: 0 username, 1 SMS, 2 email. Only the username page is
        // prefilled from the arguments.
        pagerAdapter.addFragments(
            arrayListOf(
                ContactInputFragment(
                    SendMethod.USER_NAME,
                    "fields.username".getLabel,
                    username
                ),
                ContactInputFragment(SendMethod.SMS, "fields.sms".getLabel),
                ContactInputFragment(SendMethod.EMAIL, "fields.email".getLabel)
            ))
        requireView().findViewById<WrapContentViewPager>(R.id.viewPager).apply {
            // The adapter is set before setupWithViewPager so the tabs are built from its pages.
            adapter = pagerAdapter
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout).apply {
            setupWithViewPager(requireView().findViewById<WrapContentViewPager>(R.id.viewPager))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as owner, the callback runs only while the fragment is at
        // least started. It hides the keyboard, then leaves through viewModel.exit.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            view?.hideKeyboard()
            viewModel.exit()
        }
    }

    /**
     * A navigation screen that creates the fragment with both arguments. Defaults are empty
     * strings, so argUsername is "" rather than null when it is built this way.
     */
    class SendPaymentFragmentFactory(
        private val username: String = "",
        private val amount: String = ""
    ) : SupportAppScreen() {
        override fun getFragment(): Fragment = SendPaymentFragment().apply {
            arguments = bundleOf(
                "username" to username,
                "amount" to amount
            )
        }
    }
}

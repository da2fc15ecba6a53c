/*
 * Shows the form for paying a payment request with a gift card. The view model is built from three
 * bundle arguments and publishes gift-card options, which set the labels, visibility and mask
 * watchers of the card number, PIN and UPC inputs. On confirm, each shown input is checked against
 * its mask. If any fail, their backgrounds turn to error and a custom warning snackbar lists them.
 * Otherwise a label-to-value map and the raw values go to the view model's confirmation prompt.
 * Scanned card data comes in through the fill overrides, and the shared flow view model's
 * remaining amount follows the options until back press clears it.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedGiftCard

import android.os.Bundle
import androidx.activity.addCallback
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_requesting_selected_gift_card.*
import me.obvalor.card.ui.core.inputmask.InputMaskWatcher
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingFlowViewModel
import me.obvalor.card.ui.scanGiftCard.BaseScanGiftCardFragment
import me.obvalor.core.HasCollapsing
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.addPrefix
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hideKeyboard
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.onActionDone
import me.obvalor.core.NOTIFICATION
import me.obvalor.core.R
import me.obvalor.giftcard.R as CardR
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.RequestingInfo
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RequestingSelectedGiftCardFragment :
    BaseScanGiftCardFragment(CardR.layout.fragment_requesting_selected_gift_card) {
    /**
     * All three arguments are read with !!, so the fragment must be created with every key set, as
     * RequestingSelectedGiftCardScreen does; a missing key throws when the view model is first
     * used.
     */
    override val viewModel by viewModel<RequestingSelectedGiftCardViewModel> {
        parametersOf(
            arguments?.getString("LYB_BALANCE_SELECTED_GIFT_CARD")!!,
            requireArguments().getParcelable<RequestingInfo>("REQUESTING_INFO")!!,
            arguments?.getString(NOTIFICATION)!!
        )
    }

    /**
     * Scoped to the parent fragment, so the remaining amount written here is the same instance
     * other children of that parent see.
     */
    private val flowViewModel by sharedViewModel<RequestingFlowViewModel>(owner = { ViewModelOwner.from(requireParentFragment()) })

    /**
     * The watchers stay null until the first options emission, so confirm falls back to "" for
     * extracted values and to the text "null" for formatted ones.
     */
    private var cardNumberMask: InputMaskWatcher? = null
    private var pinMask: InputMaskWatcher? = null
    private var upcMask: InputMaskWatcher? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("request-payment.pay-with-giftcard".getLabel)
        confirm.text = "actions.do_confirm".getLabel

        // Tied to this fragment's lifecycle; it clears the shared remaining amount before exiting
        // so it is not left set after leaving.
        requireActivity().onBackPressedDispatcher.addCallback(
            this@RequestingSelectedGiftCardFragment
        ) {
            flowViewModel.remainingAmountState.value = null
            viewModel.exit()
        }

        // Options are observed twice, here for the inputs and again further down for image and
        // toolbar; both run on each emission.
        viewModel.options.observe(viewLifecycleOwner, {
            tvCardNumber.text = it.labelNumber
            flowViewModel.remainingAmountState.value = it.requestedDiscounted
            // Each emission builds new watchers, handing the previous watcher to the constructor.
            cardNumberMask =
                InputMaskWatcher(card_number, it.maskNumber, it.maxNumberLength, it.minNumberLength, cardNumberMask)
            pinMask = InputMaskWatcher(pin, it.maskPin, it.maxPinLength, it.minPinLength, pinMask)
            upcMask = InputMaskWatcher(upc, it.upcMask, it.upcMaxLength, it.upcMinLength, upcMask)
            // The same upcRequired and pinRequired flags decide which inputs are validated and
            // added to the confirmation data, so a hidden field is never checked or sent.
            upc_layout.visibility = if (it.upcRequired) View.VISIBLE else View.GONE
            upc_label.text = it.upcLabel

            tvPin.text = it.labelPin
            pin_layout.visibility = if (it.pinRequired) View.VISIBLE else View.GONE

        })

        confirm.onClick {

            // validateInputs shows its own snackbar, so a failed check just stops here.
            if(!validateInputs()) return@onClick

            // mutableMapOf keeps insertion order, so rows show as receiver, sender, card number,
            // then UPC and PIN when required; two equal labels would collapse into one row.
            val collectedData = mutableMapOf<String, String?>()

            collectedData[getString(CardR.string.lyb_receiver_name)] = viewModel.requestingInfo.name
            collectedData[getString(CardR.string.lyb_sender_label)] = "${viewModel.options.value?.name}"
            collectedData[tvCardNumber.text.toString()] = "${cardNumberMask?.formattedValue}"

            viewModel
                .options
                .value?.let { options ->
                    if (options.upcRequired) collectedData[options.upcLabel] = "${upcMask?.formattedValue}"
                    if (options.pinRequired) collectedData[options.labelPin] = "${pinMask?.formattedValue}"
                }

            // The map holds the masked (formatted) text for display, while cardNumber, pin and upc
            // carry the extracted values, or "" when a watcher is missing.
            viewModel.showAskSure(
                title = "messages.confirm-information".getLabel,
                question = "${"messages.confirm-payment-with-giftcard".getLabel}",
                data = collectedData,
                successText = "${"messages.success".getLabel}",
                successButton = "actions.show-giftcard-status".getLabel,
                cardNumber = cardNumberMask?.extractedValue ?: "",
                cardFieldName = tvCardNumber.text.toString(),
                pin = pinMask?.extractedValue ?: "",
                pinFieldName = tvPin.text.toString(),
                upc = upcMask?.extractedValue ?: "",
            )

            // Fires the done action on the PIN field, the same action the handler registered just
            // below responds to.
            pin.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }

        pin.onActionDone { view?.hideKeyboard() }

        // Only LOADING, DATA and ERROR change the dialog; other states leave it as it is.
        viewModel.state.observe(
            viewLifecycleOwner,
            {
                when (it) {
                    State.LOADING -> loadingDialog.show()
                    State.DATA -> loadingDialog.dismiss()
                    State.ERROR -> loadingDialog.dismiss()
                    else -> {
                    }
                }
            }
        )

        viewModel.options.observe(viewLifecycleOwner, { bindGiftCard(it) })

        // Requests data for the view model's refId once the observers above are in place.
        viewModel.getDepositCardSelected(viewModel.refId)

        // The bottom spacer's height matches the parent's app bar offset when the parent is
        // HasCollapsing, else 0; assigning layoutParams back applies the new height.
        with(bottom_margin) {
            val params = layoutParams
            params.height = (parentFragment as? HasCollapsing)?.appBarOffset ?: 0
            layoutParams = params
        }

        ic_scan_gift_card.onClick { openScanGiftCard() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun fillCardNumber(n: String) {
        card_number.setText(n)
    }

    override fun fillCardPin(p: String) {
        pin.setText(p)
    }

    override fun fillCardUpc(u: String) {
        upc.setText(u)
    }

    /**
     * Wrapper for an input, its mask watcher and its label to be validated
     */
    private data class InputData(
        val editText: EditText,
        val inputMask: InputMaskWatcher?,
        val label: String,
    )

    /**
     * Card number is always checked, UPC and PIN only when required. Each input gets the enable or
     * error background from its mask's maskFilled, and a missing watcher counts as invalid.
     * Returns true only when none fail; e.g. with PIN required and its mask not filled, the PIN
     * label is collected, the snackbar shows, and false is returned.
     */
    private fun validateInputs(): Boolean {
        val inputsToValidate = mutableListOf<InputData>().apply {
            add(InputData(card_number, cardNumberMask, tvCardNumber.text.toString()))

            if (viewModel.options.value?.upcRequired == true) {
                add(InputData(upc, upcMask, upc_label.text.toString()))
            }

            if (viewModel.options.value?.pinRequired == true) {
                add(InputData(pin, pinMask, tvPin.text.toString()))
            }
        }

        val notValidInputs = mutableListOf<String>()

        inputsToValidate.forEach { inputData ->
            val isValid = inputData.inputMask?.maskFilled ?: false
            val backgroundDrawables = if (isValid) {
                CardR.drawable.input_background_enable
            } else {
                CardR.drawable.input_background_error
            }

            inputData.editText.setBackgroundResource(backgroundDrawables)

            if (!isValid) {
                notValidInputs.add(inputData.label)
            }
        }

        if (notValidInputs.isNotEmpty()) {
            // joinToString uses ", ", so two failures give {field} replaced by e.g. "Card number,
            // PIN".
            val txtError: String = "validation.not-valid-field".getLabel
                .replace("{field}", notValidInputs.joinToString())
            // Fixed to WARNING, so only the else branch of the when below runs.
            val snackbarType = SnackbarState.WARNING
            val context = context!!
            // The snackbar keeps empty text and a transparent background; what is seen is the
            // custom view added at index 0. Setting duration to 5000 ms overrides LENGTH_SHORT.
            val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT).apply {
                this.duration = 5000
                this.view.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        /* id = */ android.R.color.transparent
                    )
                )
            }

            val snackBarLayout = snackbar.view as Snackbar.SnackbarLayout

            val inflater = this.layoutInflater
            val snackView = inflater.inflate(R.layout.custom_snackbar, null)
            snackView.findViewById<TextView>(R.id.desc).text = txtError

            // Tapping the custom view slides the snackbar out and dismisses it.
            snackView.onClick(SnackbarSlideOutAction(snackbar, snackBarLayout))
            val container: View = snackView.findViewById(R.id.container)
            val title: TextView = snackView.findViewById(R.id.title)
            val icon: ImageView = snackView.findViewById(R.id.icon)

            when (snackbarType) {
                SnackbarState.SUCCESS -> {
                    container.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.background_snackbar_success
                    )
                    title.text = "messages.success".getLabel
                    icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_snackbar_success
                        )
                    )
                }
                SnackbarState.ERROR -> {
                    container.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.background_snackbar_error
                    )
                    title.text = "messages.error".getLabel
                    icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_snackbar_error
                        )
                    )
                }
                else -> {
                    // The warning style reuses the error icon.
                    container.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.background_snackbar_warning
                    )
                    title.text = "messages.warning".getLabel
                    icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_snackbar_error
                        )
                    )
                }
            }

            snackBarLayout.addView(snackView, 0)

            // The slide-in animation starts before show, mirroring the slide-out run on tap.
            snackBarLayout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left)
            )

            snackbar.show()

            return false
        }
        return true
    }

    /**
     * Stores the options in the base class's giftCardOptions and rebuilds the toolbar title, with
     * the card name added after a " " prefix.
     */
    private fun bindGiftCard(data: GiftCardOptions?) {
        giftCardOptions = data

        initToolbar("${"request-payment.pay-with".getLabel}${data?.name.addPrefix(" ")}")

        giftCardImage.setImageURI(data?.image)
        gift_card_selected_tv.text = data?.name
    }

    /**
     * The bundle keys written here must match those read when the view model is created: type goes
     * under the selected-gift-card key, refId under NOTIFICATION.
     */
    data class RequestingSelectedGiftCardScreen(
        private val type: String,
        private val requesterInfo: RequestingInfo,
        private val refId: String
    ) : SupportAppScreen() {

        override fun getFragment(): Fragment =
            RequestingSelectedGiftCardFragment().apply {
                arguments = bundleOf(
                    "LYB_BALANCE_SELECTED_GIFT_CARD" to type,
                    "REQUESTING_INFO" to requesterInfo,
                    NOTIFICATION to refId
                )
            }
    }
}

/*
 * Collects a gift card's number, PIN and UPC for loading a balance. The field masks, labels and
 * visibility all come from the GiftCardOptions the view model emits. Once options arrive, each
 * field gets a fresh InputMaskWatcher, and the barcode icons start a scanner whose result is
 * sliced by index ranges from those options and written into the matching field. Confirming first
 * checks that every visible field's mask is filled, marking failures with an error background and
 * a warning snackbar, then passes the extracted values and a label-to-formatted-value map to the
 * view model's validateInput. Editing any field restores its normal background, and the view
 * model's card type comes from the arguments LoadBalanceSelectedGiftCardScreen sets.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.view.SimpleDraweeView
import com.github.florent37.inlineactivityresult.kotlin.coroutines.startForResult
import com.google.android.material.snackbar.Snackbar
import me.obvalor.R
import me.obvalor.card.ui.core.inputmask.InputMaskWatcher
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.barcode.ScannerActivity
import me.obvalor.card.ui.scanGiftCard.BaseScanGiftCardFragment
import me.obvalor.core.IAppActivity
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.GiftCardOptions
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen
import timber.log.Timber

class LoadBalanceSelectedGiftCardFragment :
    BaseScanGiftCardFragment(R.layout.fragment_load_balance_selected_gift_card) {
    /**
     * The Koin view model receives the gift card type string stored under this key by
     * LoadBalanceSelectedGiftCardScreen; requireArguments throws if the fragment was created
     * without arguments.
     */
    override val viewModel: LoadBalanceSelectedGiftCardViewModel by viewModel {
        parametersOf(requireArguments().getString("LYB_BALANCE_SELECTED_GIFT_CARD"))
    }

    /**
     * The mask watchers stay null until the first options emission, and code that reads them then
     * falls back to an empty value or treats the field as unfilled. Each emission replaces them
     * and hands the previous watcher to the new one.
     */
    private var numberMask: InputMaskWatcher? = null
    private var pinMask: InputMaskWatcher? = null
    private var upcMask: InputMaskWatcher? = null
    /**
     * Copied from the options; when true, scanning the card number also fills the UPC field from
     * its own index range.
     */
    private var upcFromNumber = false

    /**
     * Setting the text fires the field's text watchers, so the background watcher added in
     * onActivityCreated also clears any error styling on this field.
     */
    override fun fillCardNumber(number: String) {
        requireView().findViewById<EditText>(R.id.card_number).run {
            setText(number)
        }
    }

    override fun fillCardPin(pin: String) {
        requireView().findViewById<EditText>(R.id.pin).run {
            setText(pin)
        }
    }

    override fun fillCardUpc(upc: String) {
        requireView().findViewById<EditText>(R.id.upc).run {
            setText(upc)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("load-balance.title".getLabel)

        requireView().findViewById<Button>(R.id.confirm_btn).run {
            text = "actions.do_confirm".getLabel
        }

        requireView().findViewById<EditText>(R.id.card_number).run {
            // Any edit resets the background to the regular shape, which clears the error
            // background that validateFields sets on unfilled fields. The PIN and UPC fields get
            // the same watcher below.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    requireView().findViewById<EditText>(R.id.card_number).run {
                        background =
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.regular_rounded_rectangle
                            )
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }

        requireView().findViewById<EditText>(R.id.pin).run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    requireView().findViewById<EditText>(R.id.pin).run {
                        background =
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.regular_rounded_rectangle
                            )
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }

        requireView().findViewById<EditText>(R.id.upc).run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    requireView().findViewById<EditText>(R.id.upc).run {
                        background =
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.regular_rounded_rectangle
                            )
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }


        // This first options observer configures the fields, labels and scan icons; the second one
        // below binds the card image and name.
        viewModel.options.observe(viewLifecycleOwner, Observer<GiftCardOptions> { options ->
            requireView().findViewById<TextView>(R.id.tvCardNumber).run {
                text = options.labelNumber
            }

            // A new watcher is built on each emission with this field's mask and its max and min
            // lengths, and the old watcher is passed in last.
            numberMask = InputMaskWatcher(
                requireView().findViewById<EditText>(R.id.card_number),
                options.maskNumber, options.maxNumberLength, options.minNumberLength, numberMask
            )

            pinMask = InputMaskWatcher(
                requireView().findViewById<EditText>(R.id.pin),
                options.maskPin, options.maxPinLength, options.minPinLength, pinMask
            )

            upcMask = InputMaskWatcher(
                requireView().findViewById<EditText>(R.id.upc),
                options.upcMask, options.upcMaxLength, options.upcMinLength, upcMask
            )

            // The UPC and PIN rows are shown only when required, and validateFields and the
            // confirm data check the same flags, so a hidden row is never validated or sent.
            requireView().findViewById<LinearLayout>(R.id.upc_layout).run {
                visibility = if (options.upcRequired) View.VISIBLE else View.GONE
            }

            requireView().findViewById<TextView>(R.id.upc_label).run {
                text = options.upcLabel
            }

            requireView().findViewById<LinearLayout>(R.id.pin_layout).run {
                visibility = if (options.pinRequired) View.VISIBLE else View.GONE
            }

            requireView().findViewById<TextView>(R.id.tvPin).run {
                text = options.labelPin
            }

            upcFromNumber = options.upcFromNumber

            // These click handlers are set inside the observer, so the scan icons respond only
            // after options have arrived.
            requireView().findViewById<ImageView>(R.id.bar_code).onClick {
                showScanResult(ScanTarget.NUMBER)
            }

            requireView().findViewById<ImageView>(R.id.bar_code_pin).onClick {
                showScanResult(ScanTarget.PIN)
            }
        })

        // Only the loading dialog is driven here: the ERROR and DATA branches both just dismiss
        // it, and all other states are ignored.
        viewModel.state.observe(viewLifecycleOwner, Observer<State> { state ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                State.ERROR -> {
                    loadingDialog.dismiss()
                }
                State.DATA -> {
                    loadingDialog.dismiss()
                }
                else -> {}
            }
        })

        viewModel.options.observe(viewLifecycleOwner, Observer<GiftCardOptions> { options ->
            bindGiftCard(options)
        })

        viewModel.getDepositCardSelected()

        requireView().findViewById<Button>(R.id.confirm_btn).onClick {
            // Nothing is sent while any visible field's mask is unfilled; validateFields has
            // already marked the fields and shown the warning.
            if (!validateFields()) return@onClick

            // Display data keyed by on-screen labels in insertion order: the gift card name, then
            // the card number, then the UPC and PIN when required. If two fields share a label,
            // the map keeps only the later value.
            val validateInput: MutableMap<String, String> =
                mutableMapOf(
                    ("fields.giftcard".getLabel ?: getString(R.string.gift_card)) to viewModel.options.value?.name.toString(),
                    requireView().findViewById<TextView>(R.id.tvCardNumber).text.toString() to numberMask?.formattedValue.toString()
                )

            viewModel.options.value?.run {
                if (upcRequired) {
                    validateInput.put(upcLabel, this@LoadBalanceSelectedGiftCardFragment.upcMask?.formattedValue.toString())
                }
                if (pinRequired) {
                    validateInput.put(labelPin, pinMask?.formattedValue.toString())
                }
            }

            // Unlike the display map, these are the masks' extracted values, and a field whose
            // mask was never created sends an empty string.
            viewModel.validateInput(
                nameCardNumber = requireView().findViewById<TextView>(R.id.tvCardNumber).text.toString(),
                namePin = requireView().findViewById<TextView>(R.id.tvPin).text.toString(),
                cardNumber = numberMask?.extractedValue ?: "",
                pin = pinMask?.extractedValue ?: "",
                upc = upcMask?.extractedValue ?: "",
                askTitle = "load-balance.title".getLabel,
                askQuestion = "messages.confirm-giftcard-details".getLabel,
                successText = "messages.success".getLabel,
                successButton = "actions.show-giftcard-status".getLabel,
                data = validateInput
            )
        }

        requireView().findViewById<ImageView>(R.id.ic_scan_gift_card).onClick {
            openScanGiftCard()
        }
    }

    /**
     * Stores the options in the inherited giftCardOptions and shows the card's image and name; a
     * null argument leaves the name text empty.
     */
    private fun bindGiftCard(giftCard: GiftCardOptions?) {
        giftCardOptions = giftCard

        requireView().findViewById<SimpleDraweeView>(R.id.img_selected_giftcard).run {
            setImageURI(giftCard?.image)
        }

        requireView().findViewById<TextView>(R.id.gift_card_selected_tv).run {
            text = giftCard?.name
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns true only if every checked field's mask reports maskFilled, and a missing mask
     * counts as unfilled. The card number is always checked, and the UPC and PIN only when the
     * options require them, so before options load only the number is checked. Each field's
     * background is set to regular or error. Unfilled labels are joined with ", " into the {field}
     * placeholder, so unfilled labels "UPC" and "PIN" give "UPC, PIN".
     */
    private fun validateFields(): Boolean {
        // To check if any field misformatted
        var isMisformatted = false
        val misformattedFields = arrayListOf<String>()
        val fieldsList = mutableListOf(
            InputData(
                requireView().findViewById<EditText>(R.id.card_number),
                numberMask,
                requireView().findViewById<TextView>(R.id.tvCardNumber).text.toString()
            )
        )

        viewModel.options.value?.run {
            if (upcRequired) {
                fieldsList.add(
                    InputData(
                        requireView().findViewById<EditText>(R.id.upc),
                        this@LoadBalanceSelectedGiftCardFragment.upcMask,
                        requireView().findViewById<TextView>(R.id.upc_label).text.toString()
                    )
                )
            }

            if (pinRequired) {
                fieldsList.add(
                    InputData(
                        requireView().findViewById<EditText>(R.id.pin),
                        pinMask,
                        requireView().findViewById<TextView>(R.id.tvPin).text.toString()
                    )
                )
            }
        }

        fieldsList.forEach {
            val isFilled = it.inputMask?.maskFilled ?: false
            val background =
                if (isFilled) R.drawable.regular_rounded_rectangle else R.drawable.error_rounded_rectangle
            it.editText.setBackgroundResource(background)
            if (!isFilled) {
                isMisformatted = true
                misformattedFields.add(it.label)
            }
        }

        if (isMisformatted) {
            val fieldName = misformattedFields.joinToString()
            showSnackbar(
                "validation.not-valid-field".getLabel?.replace("{field}", fieldName),
                SnackbarState.WARNING
            )
        }
        return !isMisformatted
    }

    /**
     * Opens ScannerActivity and suspends for its result in a coroutine that runs only while the
     * fragment is resumed. The scanned string is sliced by the target's index range from the
     * options and written to the card number or PIN field. When upcFromNumber is set and the
     * target is NUMBER, a second slice fills the UPC field. If launching the scanner fails, the
     * error is logged and the scan is dropped.
     */
    private fun showScanResult(target: ScanTarget) {
        lifecycleScope.launchWhenResumed {
            (activity as? IAppActivity)?.notShowPinCode = true
            val intent = Intent(context, ScannerActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("Scanner title", "fields.barcode".getLabel)
            }
            val result = try {
                startForResult(intent)
            } catch (e: Exception) {
                Timber.e(e)
                return@launchWhenResumed
            }
            // If no options are loaded yet, the scan result is discarded.
            viewModel.options.value?.run {
                val indices: Pair<Int, Int> = when (target) {
                    ScanTarget.NUMBER -> scanNumberStartIndex to scanNumberEndIndex
                    ScanTarget.PIN -> scanPinStartIndex to scanPinEndIndex
                }
                // A result without data, or without this extra, leaves every field unchanged.
                val scannedBarcode = result.data?.getStringExtra("scanned_barcode")

                scannedBarcode?.run {
                    var extractedValue = try {
                        // A negative end index means the whole scanned code is used. substring's
                        // end is exclusive, so the end index is inclusive. Start 2 and end 5 on
                        // "ABCDEFGH" gives "CDEF".
                        if (indices.second < 0) scannedBarcode else scannedBarcode.substring(
                            indices.first,
                            indices.second + 1
                        )
                    } catch (e: Exception) {
                        // Only an out-of-range slice shows an error snackbar naming the barcode
                        // field; any other exception ends the scan silently.
                        when (e) {
                            is StringIndexOutOfBoundsException -> {
                                showSnackbar(
                                    "validation.not-valid-field".getLabel
                                        .replace("{field}", "fields.barcode".getLabel),
                                    SnackbarState.ERROR
                                )
                            }
                        }
                        return@launchWhenResumed
                    }
                    // The number or PIN is written before the UPC slice is tried, so a failing UPC
                    // range leaves the scanned number in place.
                    when (target) {
                        ScanTarget.NUMBER -> requireView().findViewById<EditText>(R.id.card_number)
                        ScanTarget.PIN -> requireView().findViewById<EditText>(R.id.pin)
                    }.setText(extractedValue)

                    // Fill the UPC from the scanned number
                    if (upcFromNumber && target == ScanTarget.NUMBER) {
                        extractedValue = try {
                            // The UPC range uses the same inclusive end but has no negative-end
                            // case, so the slice is always taken: start 0 and end 11 gives the
                            // first 12 characters.
                            scannedBarcode.substring(scanUpcStartIndex, scanUpcEndIndex + 1)
                        } catch (e: Exception) {
                            when (e) {
                                is StringIndexOutOfBoundsException -> {
                                    showSnackbar(
                                        "validation.not-valid-field".getLabel
                                            .replace("{field}", upcLabel),
                                        SnackbarState.ERROR
                                    )
                                }
                            }
                            return@launchWhenResumed
                        }
                        requireView().findViewById<EditText>(R.id.upc).setText(extractedValue)
                    }
                }
            }
        }
    }

    // Shows the custom snackbar layout with the given message, styled by state
    private fun showSnackbar(message: String?, state: SnackbarState) {
        // These !! calls throw if the fragment has no context or view at the time of the call.
        val context = context!!
        val rootView = view!!
        // The snackbar's own text stays empty and its background transparent, because all visible
        // content comes from the custom layout inserted at index 0. The duration of 5000 is in
        // milliseconds and replaces LENGTH_SHORT.
        val snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT)
        snackbar.duration = 5000
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(me.obvalor.core.R.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(me.obvalor.core.R.id.desc).text = message
        // Tapping the message starts the slide-out animation and dismisses the snackbar in the
        // same step.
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
                // WARNING and any other state get the warning background and title but reuse the
                // error icon.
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
     * Selects which index pair from the options is used and which field receives the scanned
     * value.
     */
    enum class ScanTarget {
        NUMBER, PIN
    }

    /**
     * A Cicerone screen that carries the gift card type into the fragment arguments under the key
     * the view model factory reads; being a data class, two screens with the same type compare
     * equal.
     */
    data class LoadBalanceSelectedGiftCardScreen(private val type: String) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            val fragment = LoadBalanceSelectedGiftCardFragment()
            fragment.arguments = bundleOf("LYB_BALANCE_SELECTED_GIFT_CARD" to type)
            return fragment
        }
    }
}

/*
 * Gathers a gift card's number, PIN, optional UPC and email, plus optional receipt and card
 * photos, and hands them to SelectedGiftCardViewModel. The view model's giftCardOptions LiveData
 * drives the screen: one observer relabels fields, rebuilds the mask watchers and shows or hides
 * the PIN and UPC sections, and a second one shows the card and passes its order id on. The
 * confirm button validates the masked fields, builds a label-to-display-value map and calls
 * submitCardDetails with the unmasked values. Photo buttons open ImagePicker and forward the
 * chosen file to sendPhoto, and the per-photo id LiveData toggle the check marks.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.github.dhaval2404.imagepicker.ImagePicker
import java.io.File
import kotlinx.android.synthetic.main.selected_gift_card.*
import me.obvalor.R
import me.obvalor.card.ui.core.inputmask.InputMaskWatcher
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard.SelectedGiftCardViewModel.PhotoType
import me.obvalor.core.BaseFragment
import me.obvalor.core.IAppActivity
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.onPastListener
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.onActionDone
import me.obvalor.core.removeAllWhiteSpaceCharacters
import me.obvalor.core.snackbar
import me.obvalor.model.GiftCardOptions
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class SelectedGiftCardFragment : BaseFragment(R.layout.selected_gift_card) {
    /**
     * Null until giftCardOptions first emits, so validating before then marks every checked field
     * invalid; the options observer replaces each watcher, passing in the old one.
     */
    private var cardNumberInput: InputMaskWatcher? = null
    private var pinInput: InputMaskWatcher? = null
    private var upcInput: InputMaskWatcher? = null

    /**
     * The card type comes from the argument set by PaymentInPersonSelectedGiftCardScreen;
     * requireArguments throws if the fragment was built without arguments.
     */
    override val viewModel: SelectedGiftCardViewModel by viewModel {
        parametersOf(requireArguments().getString("PIP_SELECTED_GIFT_CARD"))
    }

    /**
     * Navigation screen that creates the fragment; its bundle key must match the one read by the
     * viewModel delegate.
     */
    data class PaymentInPersonSelectedGiftCardScreen(val type: String) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            val fragment = SelectedGiftCardFragment()
            fragment.arguments = bundleOf("PIP_SELECTED_GIFT_CARD" to type)
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar(R.string.screen_title)

        // Runs on every options emission, so labels, masks and section visibility always follow
        // the latest options.
        viewModel.giftCardOptions.observe(viewLifecycleOwner, Observer { options ->
            tvCardNumber.text = options.labelNumber
            tvPin.text = options.labelPin
            pin_layout.visibility = if (options.pinRequired) View.VISIBLE else View.GONE
            cardNumberInput =
                InputMaskWatcher(card_number, options.maskNumber, options.maxNumberLength, options.minNumberLength, cardNumberInput)
            pinInput = InputMaskWatcher(pin, options.maskPin, options.maxPinLength, options.minPinLength, pinInput)
            upcInput = InputMaskWatcher(upc, options.upcMask, options.upcMaxLength, options.upcMinLength, upcInput)
            upc_layout.visibility = if (options.upcRequired) View.VISIBLE else View.GONE
            upc_label.text = options.upcLabel
        })
        email.onActionDone { }
        // Other states leave the loading dialog as it is.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when(it) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> loadingDialog.dismiss()
                else -> {}
            }
        })
        viewModel.initDefaultEmail()

        // A second observer on the same LiveData; the `!!` throws if the options carry no order
        // id.
        viewModel.giftCardOptions.observe(viewLifecycleOwner, Observer { options ->
            showSelectedGiftCard(options)
            viewModel.setOrderId(options.orderId!!)
        })
        // A check mark appears once the view model holds an id for that photo, and hides again
        // when the id is null.
        viewModel.frontImageId.observe(viewLifecycleOwner, Observer { imageId ->
            checked_front.visibility = if (imageId != null) View.VISIBLE else View.GONE
        })
        viewModel.backImageId.observe(viewLifecycleOwner, Observer { imageId ->
            checked_back.visibility = if (imageId != null) View.VISIBLE else View.GONE
        })
        viewModel.receiptImageId.observe(viewLifecycleOwner, Observer { imageId ->
            checked_receipt.visibility = if (imageId != null) View.VISIBLE else View.GONE
        })
        // Submission stops here if any checked field fails its mask.
        confirm_btn.onClick {
            val isValid = validateInputs()
            if (!isValid) {
                return@onClick
            }

            // Keys are the on-screen labels and values the masked text, for display; a repeated
            // label overwrites the earlier entry.
            val params = mutableMapOf<String, String>()
            params += (getString(R.string.gift_card_name) to viewModel.giftCardOptions.value?.name.toString())

            params += (tvCardNumber.text.toString() to cardNumberInput?.formattedValue.toString())
            params += (tvPin.text.toString() to pinInput?.formattedValue.toString())
            params += getString(R.string.email) to email.text.toString()
            val options = viewModel.giftCardOptions.value
            // The UPC entry is added only when the card needs one, matching validateInputs.
            if (options != null && options.upcRequired) {
                params += options.upcLabel to upcInput?.formattedValue.toString()
            }

            // Unmasked values are sent, with an empty string when a watcher is missing; the same
            // confirm label is passed for two parameters.
            viewModel.submitCardDetails(
                cardNumberInput?.extractedValue ?: "",
                tvCardNumber.text.toString(),
                pinInput?.extractedValue ?: "",
                tvPin.text.toString(),
                email.text.toString().trim(),
                upcInput?.extractedValue ?: "",
                "messages.confirm-giftcard-details".getLabel,
                "messages.confirm-giftcard-details".getLabel,
                "messages.success".getLabel,
                "fields.status".getLabel,
                params
            )
        }
        upload_picture_of_receipt_btn.onClick {
            // Only the file is forwarded with its photo type; the picked Uri is ignored.
            pickImage { _, file ->
                viewModel.sendPhoto(PhotoType.RECEIPT, file)
            }
        }
        upload_front_of_card_btn.onClick {
            pickImage { _, file ->
                viewModel.sendPhoto(PhotoType.FRONT, file)
            }
        }
        upload_back_of_card_btn.onClick {
            pickImage { _, file ->
                viewModel.sendPhoto(PhotoType.BACK, file)
            }
        }
        // Pasted text has its whitespace removed, then the cursor moves to the end of the new
        // text.
        email.onPastListener {
            email.setText(it.removeAllWhiteSpaceCharacters())
            if (!email.text.isNullOrEmpty()) {
                email.setSelection(email.text!!.length)
            }
        }
    }

    /**
     * A null options value clears both the image and the name.
     */
    private fun showSelectedGiftCard(data: GiftCardOptions?) {
        imageGiftCard.setImageURI(data?.image)
        gift_card_selected_tv.text = data?.name
    }
    /**
     * The card number is always checked, while the PIN and UPC are checked only when required. For
     * example, with a PIN required, a filled number and an unfilled PIN, the number gets the valid
     * background, the PIN the invalid one, and the warning names only the PIN label.
     */
    private fun validateInputs(): Boolean {
        var hasError = false
        val invalidFields = mutableListOf<String>()
        val inputs = mutableListOf<InputData>()

        inputs.add(InputData(card_number, cardNumberInput, tvCardNumber.text.toString()))

        // The PIN is checked only when the card requires it.
        if (viewModel.giftCardOptions.value?.pinRequired == true) {
            inputs.add(InputData(pin, pinInput, tvPin.text.toString()))
        }

        if (viewModel.giftCardOptions.value?.upcRequired == true) {
            inputs.add(InputData(upc, upcInput, upc_label.text.toString()))
        }
        inputs.forEach {
            // A field is invalid when it has no watcher or its mask is not filled.
            val hasError = it.inputMask?.maskFilled != true
            val drawable = if(hasError) R.drawable.invalid_background else R.drawable.valid_background
            it.editText.setBackgroundResource(drawable)
            if (hasError) {
                invalidFields.add(it.label)
            }
        }

        if (invalidFields.size > 0) {
            hasError = true
            val listOfFields = invalidFields.joinToString()
            // joinToString separates labels with ", ", so two bad fields produce "Card Number,
            // PIN" in place of {field}.
            val message = "validation.not-valid-field".getLabel.replace("{field}", listOfFields)
            snackbar(message, SnackbarState.WARNING)
        }
        return !hasError
    }

    /**
     * Photos are cropped and compressed before the callback runs. The callback fires only on
     * success with both a Uri and a file, a cancel does nothing, and a picker error shows a
     * snackbar.
     */
    private fun pickImage(onImagePicked: (image: Uri, file: File) -> Unit) {
        val activity = activity as? IAppActivity

        ImagePicker.with(this)
            .crop()
            .compress(1900)			// maximum size in KB
            .start { resultCode, data ->
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Set only when the host activity implements IAppActivity, and only on
                        // success.
                        activity?.notShowPinCode = true
                        val fileUri = data?.data
                        val file = ImagePicker.getFile(data)
                        if (file != null && fileUri != null) {
                            onImagePicked(fileUri, file)
                        }
                    }
                    ImagePicker.RESULT_ERROR -> {
                        snackbar(ImagePicker.getError(data), SnackbarState.ERROR)
                    }
                }
            }
    }
    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

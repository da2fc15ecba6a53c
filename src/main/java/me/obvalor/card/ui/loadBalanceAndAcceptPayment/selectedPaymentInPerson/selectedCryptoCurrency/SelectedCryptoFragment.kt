/*
 * Shows one cryptocurrency chosen for an in-person payment (image, name, receiving address, an
 * optional QR code) and collects an email for the receipt. The screen class stores the coin type
 * in the fragment's arguments. The fragment reads it back when it first builds its view model
 * through SelectedCryptoViewModelProvider. onActivityCreated observes the state to drive the
 * loading dialog and starts the coin load. It binds each loaded coin to the views and sends the
 * entered email on to the view model's confirmSend.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.onPastListener
import me.obvalor.core.hideKeyboard
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.removeAllWhiteSpaceCharacters
import me.obvalor.core.setGeneratedQRCode
import me.obvalor.core.view.CutCopyPasteEditText
import me.obvalor.di2.ColorIds
import me.obvalor.di2.LayoutIds2
import me.obvalor.di2.StringIds
import me.obvalor.di2.ViewIds
import me.obvalor.model.AcceptPaymentCoin
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class SelectedCryptoFragment : BaseFragment(LayoutIds2.fragment_selected_crypto) {

    /**
     * The key written here must match the one read when the view model is built; with a different
     * key the view model would receive a null type.
     */
    data class PaymentInPersonSelectedCryptoScreen(private val type : String) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return SelectedCryptoFragment().apply {
                arguments =
                    bundleOf(
                        "PIP_SELECTED_CRYPTO_CURRENCY" to type
                    )
            }
        }
    }

    /**
     * NONE mode means no locking. The first read of viewModel runs the provider, which fetches or
     * creates the instance in this fragment's ViewModelStore.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE, SelectedCryptoViewModelProvider(
        this,
        null,
        {
            // The lambda runs only when the provider executes, so the arguments set by the screen
            // class are already present.
            parametersOf(
                requireArguments().getString("PIP_SELECTED_CRYPTO_CURRENCY")
            )
        }
    ))

    /**
     * The cast holds because the provider always asks Koin for SelectedCryptoViewModel.
     */
    override val viewModel: SelectedCryptoViewModel
        get() = viewModelLazy.value as SelectedCryptoViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar(StringIds.selected_crypto_title)

        // LOADING shows the dialog, and both ERROR and DATA dismiss it. Null values and any other
        // state leave it as it is.
        viewModel.state.observe(viewLifecycleOwner, {
            it?.let {
                when(it) {
                    State.LOADING -> loadingDialog.show()
                    State.ERROR -> loadingDialog.dismiss()
                    State.DATA -> loadingDialog.dismiss()
                    else -> {}
                }
            }
        })

        // If a load or submit job is still active, the view model ignores this call. The observer
        // below still receives the last coin, because LiveData replays its current value when an
        // observer is registered.
        viewModel.getCrypto()

        viewModel.coinLiveData.observe(viewLifecycleOwner, { bindCoin(it) })
        requireView().findViewById<Button>(ViewIds.send_btn).onClick {
            requireView().findViewById<Button>(ViewIds.send_btn).hideKeyboard()
            // The same email text goes out twice: as the address to validate and submit, and as
            // the value under the receipt label in the map shown on the confirmation screen.
            viewModel.confirmSend(
                email = requireView().findViewById<CutCopyPasteEditText>(ViewIds.email_receipt_et).text.toString(),
                askTitle = getString(StringIds.crypto_currency),
                askQuestion = "messages.confirm-information".getLabel,
                successText = "messages.success".getLabel,
                successButton = "fields.status".getLabel,
                data = mapOf(getString(StringIds.email_receipt) to requireView().findViewById<CutCopyPasteEditText>(ViewIds.email_receipt_et).text.toString())
            )
        }

        // A paste replaces the whole field with the pasted text after it passes through
        // removeAllWhiteSpaceCharacters, rather than inserting it at the cursor. The cursor is
        // then moved after the last character.
        requireView().findViewById<CutCopyPasteEditText>(ViewIds.email_receipt_et).onPastListener {
            requireView().findViewById<CutCopyPasteEditText>(ViewIds.email_receipt_et).setText(it.removeAllWhiteSpaceCharacters())
            requireView().findViewById<CutCopyPasteEditText>(ViewIds.email_receipt_et).text?.let { t -> if (t.isNotEmpty()) requireView().findViewById<CutCopyPasteEditText>(ViewIds.email_receipt_et).setSelection(t.length) }
        }
    }

    /**
     * Runs on every coinLiveData emission, so the click listeners below are set again for each
     * coin.
     */
    private fun bindCoin(coin: AcceptPaymentCoin) {
        val primaryColor = ContextCompat.getColor(requireContext(), ColorIds.colorPrimary)
        val lightPrimaryColor = ContextCompat.getColor(requireContext(), ColorIds.colorPrimaryLight)
        requireView().findViewById<SimpleDraweeView>(ViewIds.crypto_image).setImageURI(coin.image)
        requireView().findViewById<TextView>(ViewIds.crypto_name).text = coin.name
        requireView().findViewById<TextView>(ViewIds.wallet_address_crypto).text = coin.address

        // The QR code is built only when the image is tapped. It encodes the address TextView's
        // current text, drawn in the primary and light primary colours.
        requireView().findViewById<ImageView>(ViewIds.qr_code).onClick { requireView().findViewById<ImageView>(ViewIds.qr_code).setGeneratedQRCode(requireView().findViewById<TextView>(ViewIds.wallet_address_crypto), primaryColor, lightPrimaryColor) }
        // Copy and share read the address from the TextView, not from the coin, so they act on
        // whatever text is displayed.
        requireView().findViewById<Button>(ViewIds.copy_address_btn).onClick {
            viewModel.copyAddress(requireView().findViewById<TextView>(ViewIds.wallet_address_crypto).text.toString())
        }
        requireView().findViewById<Button>(ViewIds.share_address_btn).onClick {
            viewModel.shareAddress(requireView().findViewById<TextView>(ViewIds.wallet_address_crypto).text.toString())
        }
    }
}

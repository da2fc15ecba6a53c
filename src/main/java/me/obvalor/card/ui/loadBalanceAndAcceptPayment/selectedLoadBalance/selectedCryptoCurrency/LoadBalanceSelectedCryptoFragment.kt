/*
 * Shows the deposit address for one cryptocurrency. LoadBalanceSelectedCryptoScreen stores the
 * currency string in the fragment arguments, and the view model is built from that string.
 * onActivityCreated links view-model state to the loading dialog, asks for the deposit coin, and
 * fills the icon and address text when the coin arrives. The QR, copy and share actions all read
 * the address back from the TextView, so they act on whatever text is shown at that moment.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.card.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.setGeneratedQRCode
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class LoadBalanceSelectedCryptoFragment: BaseFragment(R.layout.fragment_load_balance_selected_crypto) {

    /**
     * The argument is read only when viewModel is first used, and requireArguments throws if the
     * fragment has no arguments, so the fragment has to be created through
     * LoadBalanceSelectedCryptoScreen.
     */
    override val viewModel: LoadBalanceSelectedCryptoViewModel by viewModel {
        parametersOf(requireArguments().getString(KEY_CRYPTO))
    }

    /**
     * Being a data class, two screens built for the same currency string compare equal.
     */
    data class LoadBalanceSelectedCryptoScreen(private val type: String) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return LoadBalanceSelectedCryptoFragment().apply {
                // The string is stored under KEY_CRYPTO, the same key the viewModel factory above
                // reads.
                arguments = bundleOf(KEY_CRYPTO to type)
            }
        }
    }

    companion object {
        private const val KEY_CRYPTO = "LYB_BALANCE_SELECTED_CRYPTO_CURRENCY"
    }

    private fun bindLabels() {
        requireView().findViewById<TextView>(R.id.wallet_address_name_tv).text = "fields.crypto-wallet-address".getLabel
        requireView().findViewById<TextView>(R.id.qrCodeOption).text = "actions.show-qr-code".getLabel
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("load-balance.title".getLabel)
        val textColor = ContextCompat.getColor(requireContext(), R.color.secondary_color)
        val strokeColor = ContextCompat.getColor(requireContext(), R.color.secondary_background_color)

        // LOADING shows the dialog, and both DATA and ERROR dismiss it, so a failed load does not
        // leave the dialog open; any other state leaves the dialog unchanged.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                State.LOADING -> {
                    loadingDialog.show()
                }
                State.DATA -> {
                    loadingDialog.dismiss()
                }
                State.ERROR -> {
                    loadingDialog.dismiss()
                }
                else -> {}
            }
        })
        // This runs on every onActivityCreated, so each time the view is rebuilt the coin is
        // requested again.
        viewModel.loadDepositCoin()
        // Each emission replaces the icon and the address text; the buttons below pick up the new
        // address on their next tap.
        viewModel.depositCoinLiveData.observe(viewLifecycleOwner, Observer { it ->
            requireView().findViewById<SimpleDraweeView>(R.id.image).setImageURI(it.image)
            requireView().findViewById<TextView>(R.id.wallet_address_crypto).text = it.address
        })
        val showQRCodeImageView = requireView().findViewById<ImageView>(R.id.qr_code)
        // The QR code is created only when this view is tapped, from the address text shown at
        // that moment and with the two colors resolved above.
        showQRCodeImageView.onClick {
            requireView().findViewById<ImageView>(R.id.qr_code).setGeneratedQRCode(requireView().findViewById(R.id.wallet_address_crypto),
            textColor, strokeColor)
        }
        val copyButton = requireView().findViewById<Button>(R.id.copy_address_btn)

        copyButton.onClick {
            // The address is taken from the view, not from the LiveData, so before any data
            // arrives this passes the layout's initial text.
            viewModel.copyAddress(requireView().findViewById<TextView>(R.id.wallet_address_crypto).text.toString())
        }
        val shareButton = requireView().findViewById<Button>(R.id.share_address_btn)

        shareButton.onClick {
            viewModel.shareAddress(requireView().findViewById<TextView>(R.id.wallet_address_crypto).text.toString())
        }

        // Labels are set last, after every listener has been attached.
        bindLabels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

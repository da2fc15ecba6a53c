/*
 * Shows a payment request to be paid in a chosen cryptocurrency and lets the user copy or share
 * the details. The view model is built from three fragment arguments, which the nested screen
 * class writes under the same keys. The coin it emits fills the labels, image, notes and QR code.
 * The coin observer also stores address and amount in fields that the copy, copy-amount and share
 * handlers read later. Until a coin has been delivered those fields are null, and every button
 * does nothing.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedCrypto

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_requesting_selected_crypto.*
import me.obvalor.core.BaseFragment
import me.obvalor.core.NOTIFICATION
import me.obvalor.core.R
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.addPrefix
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.setGeneratedQRCode
import me.obvalor.model.RequesterCoin
import me.obvalor.model.RequestingInfo
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RequestingSelectedCryptoFragment : BaseFragment(me.obvalor.R.layout.fragment_requesting_selected_crypto) {

    /**
     * Parameters are passed in a fixed order: notification id, selected currency type, then the
     * RequestingInfo parcel. The notification id is read through arguments?, so it may be null.
     * The other two use requireArguments(), which throws IllegalStateException if the fragment was
     * created without a bundle.
     */
    override val viewModel: RequestingSelectedCryptoViewModel by viewModel {
        parametersOf(
            arguments?.getString(NOTIFICATION),
            requireArguments().getString("LYB_BALANCE_SELECTED_CRYPTO_CURRENCY"),
            requireArguments().getParcelable<RequestingInfo>("REQUESTING_INFO")
        )
    }
    /**
     * Both fields are written only by the coin observer and hold the values of the most recent
     * coin. The click handlers test them for null instead of reading the views.
     */
    var address: String? = null
    var amount: String? = null

    /**
     * A navigation screen that builds this fragment with its arguments already set. Being a data
     * class, two screens are equal when type, requesterInfo and refId are all equal.
     */
    data class RequestingSelectedCryptoScreen(
        private val type: String,
        private val requesterInfo: RequestingInfo,
        private val refId: String
    ) :
        SupportAppScreen() {

        override fun getFragment(): Fragment {
            return RequestingSelectedCryptoFragment().apply {
                // These keys must match the ones read in the viewModel factory above: type goes to
                // the currency key and refId to NOTIFICATION.
                arguments = bundleOf(
                    "LYB_BALANCE_SELECTED_CRYPTO_CURRENCY" to type,
                    "REQUESTING_INFO" to requesterInfo,
                    NOTIFICATION to refId
                )
            }
        }
    }

    /**
     * Each label is its looked-up text followed by a colon.
     */
    private fun updateLabels() {
        wallet_address_name_tv.apply {
            text = """${"fields.crypto-wallet-address".getLabel}:"""
        }
        amount_to_send_label.apply {
            text = """${"send-payment.amount-label".getLabel}:"""
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is a generic title shown until the coin arrives; the coin observer replaces it with
        // a title that includes the coin name.
        initToolbar("request-payment.pay-with-cryptocurrency".getLabel)
        updateLabels()
        // The request is made before the observers are attached. LiveData hands the latest value
        // to an observer once it becomes active, so an early result is not lost.
        viewModel.getCryptoSelected()
        viewModel.state.observe(viewLifecycleOwner, Observer<State> {
            when (it) {
                // Every state other than LOADING dismisses the dialog, error states included.
                State.LOADING -> loadingDialog.show()
                else -> loadingDialog.dismiss()
            }
        })
        viewModel.coin.observe(viewLifecycleOwner, Observer<RequesterCoin> {
            initToolbar("""${"request-payment.pay-with".getLabel}${it.name.addPrefix(" ")}""")
            coin_image.apply {
                setImageURI(it.image)
            }
            wallet_address_crypto.apply {
                text = it.address
            }
            notes.apply {
                text = it.notes
            }
            amount_to_send.apply {
                text = it.coinAmount
            }
            coin_type.apply {
                text = it.type
            }
            // These fields are set from the same coin object that fills the visible text, so a
            // copy always matches what is on screen.
            address = it.address
            amount = it.coinAmount
            // If the fragment has lost its context, the colour is resolved through the Context
            // that Koin provides.
            val backgroundColor =
                androidx.core.content.ContextCompat.getColor(context ?: get<Context>(), me.obvalor.R.color.qr_code)
            // The QR code is built from the wallet_address_crypto view, so the address text must
            // be set above before this call.
            qr_code.setGeneratedQRCode(
                wallet_address_crypto,
                Color.WHITE,
                backgroundColor
            )
        })
        // The cast with as? yields null when the clipboard service is missing, and the click is
        // then ignored, as it is when address is still null.
        copy.onClick {
            val clipboard =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                if (address != null) {
                    val clip = ClipData.newPlainText("Crypto Wallet Address", address)
                    clipboard.setPrimaryClip(clip)
                    // Custom snackbar confirming the copy
                    val message = "messages.copied-to-clipboard".getLabel
                    val state = SnackbarState.SUCCESS
                    // Both context!! and view!! throw if the fragment has no context or view when
                    // the click runs.
                    val snackbarContext = context!!
                    val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT)
                    // A 5000 ms duration overrides the LENGTH_SHORT given to make().
                    snackbar.duration = 5000
                    // The stock snackbar background is made transparent, so only the inflated
                    // custom layout's own background is visible.
                    snackbar.view.setBackgroundColor(
                        ContextCompat.getColor(snackbarContext, android.R.color.transparent)
                    )
                    val layout = snackbar.view as Snackbar.SnackbarLayout
                    // It is inflated with no parent and attached to the snackbar layout further
                    // down.
                    val snackView = layoutInflater.inflate(R.layout.custom_snackbar, null)
                    snackView.findViewById<TextView>(R.id.desc).text = message
                    // Tapping the custom view starts the slide-out animation and dismisses at
                    // once, without waiting for the animation to end.
                    snackView.onClick {
                        layout.startAnimation(
                            AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right)
                        )
                        snackbar.dismiss()
                    }
                    val container = snackView.findViewById<View>(R.id.container)
                    val title = snackView.findViewById<TextView>(R.id.title)
                    val icon = snackView.findViewById<ImageView>(R.id.icon)
                    // state is fixed to SUCCESS a few lines up, so only the success background,
                    // title and icon are applied here.
                    when (state) {
                        SnackbarState.SUCCESS -> {
                            container.background =
                                ContextCompat.getDrawable(snackbarContext, R.drawable.background_snackbar_success)
                            title.text = "messages.success".getLabel
                            icon.setImageDrawable(
                                ContextCompat.getDrawable(snackbarContext, R.drawable.ic_snackbar_success)
                            )
                        }
                        SnackbarState.ERROR -> {
                            container.background =
                                ContextCompat.getDrawable(snackbarContext, R.drawable.background_snackbar_error)
                            title.text = "messages.error".getLabel
                            icon.setImageDrawable(
                                ContextCompat.getDrawable(snackbarContext, R.drawable.ic_snackbar_error)
                            )
                        }
                        else -> {
                            container.background =
                                ContextCompat.getDrawable(snackbarContext, R.drawable.background_snackbar_warning)
                            title.text = "messages.warning".getLabel
                            icon.setImageDrawable(
                                ContextCompat.getDrawable(snackbarContext, R.drawable.ic_snackbar_error)
                            )
                        }
                    }
                    // Index 0 puts the custom view ahead of the snackbar's built-in children.
                    layout.addView(snackView, 0)
                    // The slide-in animation starts just before show(), so the snackbar enters
                    // from the side.
                    layout.startAnimation(
                        AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left)
                    )
                    snackbar.show()
                }
            }
        }
        // Same flow as the address copy, but it copies amount under the clip label "Amount to
        // send". It is ignored when the clipboard is missing or no coin has arrived yet.
        copy_amount.onClick {
            val clipboard =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                if (amount != null) {
                    val clip = ClipData.newPlainText("Amount to send", amount)
                    clipboard.setPrimaryClip(clip)
                    // Custom snackbar confirming the copy
                    val message = "messages.copied-to-clipboard".getLabel
                    val state = SnackbarState.SUCCESS
                    val snackbarContext = context!!
                    // As above, this throws if the view is gone when the click runs.
                    val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT)
                    snackbar.duration = 5000
                    snackbar.view.setBackgroundColor(
                        ContextCompat.getColor(snackbarContext, android.R.color.transparent)
                    )
                    val layout = snackbar.view as Snackbar.SnackbarLayout
                    val snackView = layoutInflater.inflate(R.layout.custom_snackbar, null)
                    snackView.findViewById<TextView>(R.id.desc).text = message
                    snackView.onClick {
                        layout.startAnimation(
                            AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right)
                        )
                        snackbar.dismiss()
                    }
                    val container = snackView.findViewById<View>(R.id.container)
                    val title = snackView.findViewById<TextView>(R.id.title)
                    val icon = snackView.findViewById<ImageView>(R.id.icon)
                    // Here too the state is SUCCESS, so only the first branch runs.
                    when (state) {
                        SnackbarState.SUCCESS -> {
                            container.background =
                                ContextCompat.getDrawable(snackbarContext, R.drawable.background_snackbar_success)
                            title.text = "messages.success".getLabel
                            icon.setImageDrawable(
                                ContextCompat.getDrawable(snackbarContext, R.drawable.ic_snackbar_success)
                            )
                        }
                        SnackbarState.ERROR -> {
                            container.background =
                                ContextCompat.getDrawable(snackbarContext, R.drawable.background_snackbar_error)
                            title.text = "messages.error".getLabel
                            icon.setImageDrawable(
                                ContextCompat.getDrawable(snackbarContext, R.drawable.ic_snackbar_error)
                            )
                        }
                        else -> {
                            container.background =
                                ContextCompat.getDrawable(snackbarContext, R.drawable.background_snackbar_warning)
                            title.text = "messages.warning".getLabel
                            icon.setImageDrawable(
                                ContextCompat.getDrawable(snackbarContext, R.drawable.ic_snackbar_error)
                            )
                        }
                    }
                    layout.addView(snackView, 0)
                    layout.startAnimation(
                        AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left)
                    )
                    snackbar.show()
                }
            }
        }
        // Shares the wallet address as plain text with a fixed subject, through a chooser titled
        // from the labels. Nothing is sent when address is null, and the chooser is skipped when
        // the fragment has no context.
        share.onClick {
            if (address != null) {
                val subject = "Crypto Wallet Address"
                val body = address
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body)
                context?.startActivity(
                    Intent.createChooser(
                        sharingIntent,
                        "actions.share-to".getLabel
                    )
                )
            }
        }
    }


    /**
     * Only the base class teardown runs here. The address and amount fields keep their values
     * until the fragment itself is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

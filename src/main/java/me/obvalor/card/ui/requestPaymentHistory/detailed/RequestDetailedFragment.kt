/*
 * Shows one request-payment history entry on a detail screen, using a parcelable passed under the
 * "REQUEST_DATA" argument key. RequestDetailedScreen puts the entry into a new fragment's
 * arguments. Koin builds the view model from that same argument, and the fragment reads it again
 * in onActivityCreated to fill the views. The status badge is tinted with a colour looked up in
 * shared preferences, and the pay button passes the entry's uid to the view model, which handles
 * navigation.
 */
package me.obvalor.card.ui.requestPaymentHistory.detailed

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.model.RequestPaymentHistoryData
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RequestDetailedFragment : BaseFragment(R.layout.requestDetailed) {

    override val viewModel: RequestDetailedViewModel by viewModel {
        // The !! throws if the fragment has no "REQUEST_DATA" argument, so the fragment must be
        // created through RequestDetailedScreen; this runs on the first access to viewModel.
        parametersOf(arguments?.getParcelable<RequestPaymentHistoryData>("REQUEST_DATA")!!)
    }
    private val sharedPrefsManager: SharedPrefsManager by inject()

    /**
     * A null result means no colour is set for the status, and the caller then falls back to a
     * default.
     */
    private fun getStatusColor(item: RequestPaymentHistoryData): String? {
        return sharedPrefsManager.getColorByStatus(item.status)
    }

    data class RequestDetailedScreen(private val data: RequestPaymentHistoryData) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return RequestDetailedFragment().apply {
                // The key must match the one read when the view model is built and in
                // onActivityCreated.
                arguments = bundleOf("REQUEST_DATA" to data)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When the entry is missing, only the toolbar is set and every other view keeps its layout
        // state.
        val requestData = arguments?.getParcelable<RequestPaymentHistoryData>("REQUEST_DATA")

        initToolbar("request-payment.history".getLabel)

        if (requestData != null) {
            requireView().findViewById<TextView>(R.id.date).text = requestData.date

            // Any other type value, including null, gets the sent background.
            if (requestData.type == "received") {
                requireView().findViewById<ImageView>(R.id.requestTypeIcon)
                    .setBackgroundResource(R.drawable.receivedBackground)
            } else {
                requireView().findViewById<ImageView>(R.id.requestTypeIcon)
                    .setBackgroundResource(R.drawable.sentBackground)
            }

            if (!requestData.notes.isNullOrBlank()) {
                requireView().findViewById<RelativeLayout>(R.id.noteField).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.note).text = requestData.notes
            } else {
                requireView().findViewById<RelativeLayout>(R.id.noteField).visibility = View.GONE
            }

            if (!requestData.status.isNullOrBlank()) {
                val statusText = requireView().findViewById<TextView>(R.id.statusNot)
                statusText.text = requestData.status

                // Tint the status badge with the status colour, red when none is configured
                val drawable =
                    ContextCompat.getDrawable(requireContext(), R.drawable.statusBackground)
                // mutate() lets the tint change only this copy, not other users of the same
                // drawable resource.
                val statusColor = DrawableCompat.wrap(drawable!!).mutate()
                // The stored colour must be a string Color.parseColor accepts, such as "#RRGGBB",
                // or it throws; a null lookup uses the red default.
                DrawableCompat.setTintList(
                    statusColor,
                    ColorStateList.valueOf(Color.parseColor(getStatusColor(requestData) ?: "#F07474"))
                )
                statusText.background = statusColor

                statusText.show()
            } else {
                val statusText = requireView().findViewById<TextView>(R.id.statusNot)
                statusText.hide()
            }

            // Here a non-blank message only sets the text, so its visibility comes from the
            // layout.
            if (requestData.message.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.message).hide()
            } else {
                requireView().findViewById<TextView>(R.id.message).text = requestData.message
            }

            // When payVisible is false, the button keeps the visibility set in the layout.
            if (requestData.payVisible) {
                val button = requireView().findViewById<Button>(R.id.goto_requesting_btn)
                button.visibility = View.VISIBLE
                button.onClick {
                    viewModel.openRequestingFlow(requestData.uid)
                }
            }
        }
    }
}

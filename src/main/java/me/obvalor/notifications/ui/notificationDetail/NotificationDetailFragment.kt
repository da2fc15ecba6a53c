/*
 * Shows one notification passed in its arguments: its date, a logo background chosen by type, an
 * optional note, a status badge tinted by a color looked up per status, and the message body.
 * Opening an unseen notification asks the view model to mark it read. When payVisible is set, a
 * button opens the requesting-payment flow for the notification's refId. Callers open this
 * fragment through NotificationDetailScreen, which packs the notification under the NOTIFICATION
 * key that onActivityCreated reads back.
 */
package me.obvalor.notifications.ui.notificationDetail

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
import me.obvalor.core.BaseFragment
import me.obvalor.core.NOTIFICATION
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.core.toHtml
import me.obvalor.messaging.R
import me.obvalor.model.NotificationData
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class NotificationDetailFragment : BaseFragment(R.layout.fragment_notification_detail) {

    override val viewModel: NotificationDetailViewModel by viewModel()
    private val sharedPrefsManager: SharedPrefsManager by inject()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Null when there are no arguments or no value under NOTIFICATION. In that case the whole
        // item block is skipped, and only the toolbar title and the button label are set.
        val item = arguments?.getParcelable<NotificationData>(NOTIFICATION)

        initToolbar("notifications.title".getLabel)

        // A non-null type replaces the generic title with the type, its first letter capitalized;
        // a null type keeps the label title.
        item?.type?.capitalize()?.let { initToolbar(it) }

        item?.let {
            requireView().findViewById<TextView>(R.id.date).text = it.date
            // Only the exact type "received" gets the grey circle; every other type, including
            // null, gets the pink one.
            if (it.type == "received") {
                requireView().findViewById<ImageView>(R.id.transaction_logo).setBackgroundResource(
                    R.drawable.rounded_corners_grey_circle
                )
            } else {
                requireView().findViewById<ImageView>(R.id.transaction_logo).setBackgroundResource(
                    R.drawable.rounded_corners_pink_circle
                )
            }
            // Null, empty or whitespace-only notes hide the whole note row.
            if (!it.notes.isNullOrBlank()) {
                requireView().findViewById<RelativeLayout>(R.id.noteField)
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.note).text = item.notes
            } else {
                requireView().findViewById<RelativeLayout>(R.id.noteField)
                    .visibility = View.GONE
            }
            if (!it.status.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.status)
                    .text = item.status
                requireView().findViewById<TextView>(R.id.status).let {
                    val wrappedDrawable =
                        ContextCompat.getDrawable(requireContext(), R.drawable.button_round)!!
                    // Drawables loaded from one resource share state, so mutate gives this badge
                    // its own copy and the tint does not reach other uses of button_round.
                    val mutableDrawable = DrawableCompat.wrap(wrappedDrawable).mutate()
                    DrawableCompat.setTintList(
                        mutableDrawable,
                        ColorStateList.valueOf(
                            Color.parseColor(statusColor(item) ?: "#F07474")
                        )
                    )
                    it.background = mutableDrawable
                }
                requireView().findViewById<TextView>(R.id.status).show()
            } else {
                requireView().findViewById<TextView>(R.id.status).hide()
            }


            // Only unseen notifications trigger the read request; the seen flag in the arguments
            // is not changed here.
            if (!it.seen) {
                viewModel.notificationRead(it.id)
            }

            it.refId

            if (it.payVisible) {
                requireView().findViewById<Button>(R.id.goto_requesting_btn).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.goto_requesting_btn).onClick {
                    viewModel.openRequestingPayment(it.refId)
                }
            }

            // isNotEmpty lets a whitespace-only message through, unlike the blank checks on notes
            // and status.
            if (item.message.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.notification).text = item.message.toHtml()
            } else {
                requireView().findViewById<TextView>(R.id.notification).visibility = View.GONE
            }
        }
        // Set on every call, even when there is no item or the button is not shown.
        requireView().findViewById<Button>(R.id.goto_requesting_btn).text =
            "actions.pay-now".getLabel
    }

    private fun statusColor(item: NotificationData): String? {
        return sharedPrefsManager.getColorByStatus(item.status)
    }

    data class NotificationDetailScreen(val notificationData: NotificationData) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return NotificationDetailFragment().apply {
                arguments = bundleOf(NOTIFICATION to notificationData)
            }
        }
    }

}

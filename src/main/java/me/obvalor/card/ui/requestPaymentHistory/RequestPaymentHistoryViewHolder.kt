/*
 * Renders one payment request row: date, status, message, a status-colored card and an icon
 * background for the request type. A check icon shows the item's marked state. The adapter calls
 * bind on every bind with its edit mode and a color string. The bound item is kept as swipeItem
 * for the swipe base class.
 */
package me.obvalor.card.ui.requestPaymentHistory

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import me.obvalor.di2.DrawableIds
import me.obvalor.di2.ViewIds
import me.obvalor.core.SwipeModel
import me.obvalor.core.SwipeViewHolder
import me.obvalor.model.RequestPaymentHistoryData

class RequestPaymentHistoryViewHolder(
    private val view: View
) : SwipeViewHolder(view) {

    private val dateView = view.findViewById<TextView>(ViewIds.date)
    private val markIcon = view.findViewById<ImageView>(ViewIds.type_icon)
    private val cardView = view.findViewById<CardView>(ViewIds.status_card)
    private val statusView = view.findViewById<TextView>(ViewIds.status)
    private val notificationView = view.findViewById<TextView>(ViewIds.notification)
    private val checkIcon = view.findViewById<ImageView>(ViewIds.check)
    override var swipeItem: SwipeModel? = null

    fun bind(
        isEditMode: Boolean,
        item: RequestPaymentHistoryData,
        color: String
    ) {
        // The bound item is set first, so swipeItem always refers to the row currently displayed,
        // even after recycling.
        swipeItem = item

        // The checkbox drawable is updated even while hidden, so it already matches item.marked
        // when edit mode turns on.
        checkIcon.visibility = if (isEditMode) View.VISIBLE else View.GONE
        val drawable =
            ContextCompat.getDrawable(
                itemView.context, if (item.marked) {
                    DrawableIds.ic_check_marked
                } else DrawableIds.ic_check_unmarked
            )
        checkIcon.setImageDrawable(drawable)

        setTypeBackground(item.type)
        dateView.text = item.date
        statusView.text = item.status
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB", so "#FF0000" gives
        // opaque red. An unparseable string throws IllegalArgumentException during bind.
        cardView.setCardBackgroundColor(Color.parseColor(color))
        notificationView.text = item.message
    }

    private fun setTypeBackground(type: String?) {
        // Any other type, including null, clears the background.
        when (type) {
            "received" -> {
                markIcon.setBackgroundResource(DrawableIds.bg_type_received)
            }
            "sent" -> {
                markIcon.setBackgroundResource(DrawableIds.bg_type_sent)
            }
            else -> {
                markIcon.setBackgroundResource(0)
            }
        }
    }
}

/*
 * Binds one NotificationData to a list row and keeps it for the swipe callback, which reads
 * notification and calls toggleStatus after a right swipe. The check box shows only when marked is
 * non-null, and a click either passes the id to addPending or opens the notification.
 */
package me.obvalor.notifications.ui.notificationList

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.R
import me.obvalor.core.BaseViewHolder
import me.obvalor.core.extensions.onClick
import me.obvalor.model.NotificationData
import me.obvalor.notifications.ui.core.NotificationsViewModel

class NotificationViewHolder(
    view: View,
    private val notificationsViewModel: NotificationsViewModel
) : BaseViewHolder(view) {

    /**
     * Only bind sets it, so it stays null until the first bind.
     */
    var notification: NotificationData? = null
        private set

    fun bind(data: NotificationData) {
        notification = data
        val marked = data.marked != null
        itemView.findViewById<ImageView>(R.id.check).visibility = if (marked) View.VISIBLE else View.GONE
        itemView.findViewById<ImageView>(R.id.check).setImageDrawable(
            ContextCompat.getDrawable(
                itemView.context,
                if (data.marked == true) R.drawable.ic_checked else R.drawable.ic_unchecked
            )
        )
        itemView.findViewById<TextView>(R.id.date).text = data.date
        itemView.findViewById<TextView>(R.id.notification).text = data.message
        itemView.findViewById<ImageView>(R.id.status).visibility = if (!data.seen) View.VISIBLE else View.GONE
        itemView.findViewById<SimpleDraweeView>(R.id.icon).setImageURI(Uri.parse(data.icon))

        // The click handler captures marked at bind time, so a row must be rebound before a click
        // can switch between these two paths.
        itemView.onClick {
            if (marked) notificationsViewModel.addPending(data.id)
            else notificationsViewModel.openNotification(data)
        }
    }

    /**
     * Flips the dot from its current visibility and leaves notification untouched, so the stored
     * seen flag keeps its bound value.
     */
    fun toggleStatus() {
        val statusView = itemView.findViewById<ImageView>(R.id.status)
        statusView.visibility = if (statusView.visibility == View.GONE) View.VISIBLE else View.GONE
    }
}

/*
 * Shows a paged list that mixes notifications with a "has new" banner row. The diff callback, the
 * item ids and the view types all depend on whether an item is a NotificationData or a
 * HasNewModel. Each view type gets a holder wired to one of the two view models.
 */
package me.obvalor.notifications.ui.notificationList

import android.view.LayoutInflater
import android.view.ViewGroup
import me.obvalor.R
import me.obvalor.core.BaseViewHolder
import me.obvalor.core.GPBaseModel
import me.obvalor.core.HasNewModel
import me.obvalor.core.HasNewViewHolder
import me.obvalor.core.PaginationAdapter
import me.obvalor.core.extensions.diffCallback
import me.obvalor.model.NotificationData
import me.obvalor.notifications.ui.core.NotificationsViewModel

internal class NotificationListAdapter(
    private val notificationsViewModel: NotificationsViewModel,
    private val notificationListViewModel: NotificationsListViewModel
) : PaginationAdapter(
    diffCallback { (oldItem, newItem) ->
        when {
            // Items of different classes never match, so a banner row is never diffed against a
            // notification.
            oldItem::class != newItem::class -> false
            // Once the classes match, a non-notification pair matches by equality, while two
            // notifications match when their ids are equal even if other fields differ.
            oldItem !is NotificationData || newItem !is NotificationData -> oldItem == newItem
            else -> oldItem.id == newItem.id
        }
    }
) {
    override val isListAdapter: Boolean get() = true

    // Only notifications report their own id as the stable id, and every other row reports -1.
    override fun getItemId(position: Int) = when (val item = getItem(position)) {
        is NotificationData -> item.id.toLong()
        else -> -1L
    }

    // HAS_NEW and NOTIFICATION_ITEM are the only two view types, and createViewHolder maps them
    // back to holders.
    override fun createItemViewType(item: GPBaseModel): Int = when (item) {
        is HasNewModel -> HAS_NEW
        else -> NOTIFICATION_ITEM
    }

    // Any view type other than HAS_NEW gets a NotificationViewHolder, and the banner's holder
    // calls handleNewResponse on the list view model.
    override fun createViewHolder(viewType: Int, parent: ViewGroup): BaseViewHolder = when (viewType) {
        HAS_NEW -> HasNewViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_has_new,
                parent,
                false
            ), notificationListViewModel::handleNewResponse
        )
        else -> NotificationViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_notification,
                parent,
                false
            ), notificationsViewModel
        )
    }

    // The notification cast is unchecked and relies on createItemViewType having given non-banner
    // items a NotificationViewHolder, while any other model type is left unbound.
    override fun bindViewHolder(holder: BaseViewHolder, item: GPBaseModel, position: Int) {
        when (item) {
            is NotificationData -> (holder as NotificationViewHolder).bind(item)
            is HasNewModel -> (holder as? HasNewViewHolder)?.bind(item.label)
        }
    }

    companion object {
        private const val HAS_NEW = 40
        private const val NOTIFICATION_ITEM = 10
    }
}

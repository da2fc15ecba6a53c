/*
 * Binds request payment history entries into a swipe-capable list. Each row is inflated from one
 * layout and bound with the adapter's current editMode and a status color from sharedPrefsManager.
 * A row tap is routed by editMode at the moment of the tap: it marks the item in edit mode and
 * opens it otherwise.
 */
package me.obvalor.card.ui.requestPaymentHistory

import android.view.LayoutInflater
import android.view.ViewGroup
import me.obvalor.di2.LayoutIds2
import me.obvalor.core.BaseViewHolder
import me.obvalor.core.GPBaseModel
import me.obvalor.core.extensions.onClick
import me.obvalor.core.swipe.SwipeAdapter
import me.obvalor.model.RequestPaymentHistoryData

class RequestPaymentHistoryAdapter(
    val onNoteClick: (RequestPaymentHistoryData) -> Unit,
    val onMarkClick: (RequestPaymentHistoryData) -> Unit
) : SwipeAdapter() {

    private val viewTypeRequest = 10

    override fun createViewHolder(viewType: Int, parent: ViewGroup): BaseViewHolder =
        RequestPaymentHistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutIds2.item_request_payment_history, parent, false
            )
        )

    override fun bindViewHolder(
        holder: BaseViewHolder,
        item: GPBaseModel,
        position: Int
    ) {
        // Items of any other model type are neither bound nor given a click handler.
        if (item is RequestPaymentHistoryData) {
            (holder as RequestPaymentHistoryViewHolder).bind(
                editMode,
                item,
                getStatusColor(item)
            )
            // The lambda is installed again on every bind with the item now shown, and it reads
            // editMode only when tapped.
            holder.itemView.onClick {
                if (editMode) {
                    onMarkClick.invoke(item)
                } else {
                    onNoteClick(item)
                }
            }
        }
    }

    private fun getStatusColor(item: RequestPaymentHistoryData): String =
        sharedPrefsManager.getColorByStatus(item.status)

    /**
     * createViewHolder ignores viewType, so every row uses the same holder.
     */
    override fun createItemViewType(item: GPBaseModel): Int = viewTypeRequest
}

/*
 * Binds withdrawal rows with a status colour and routes their clicks to the three constructor
 * callbacks. A tap on a row calls onMarkClick in edit mode and onNoteClick otherwise. A tap on the
 * cancel button records the row position before passing the item id to cancelListener. Later,
 * markCancelled uses that recorded position to set the row's status to "cancelled" and redraw it.
 */
package me.obvalor.withdrawal.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import me.obvalor.R
import me.obvalor.core.BaseViewHolder
import me.obvalor.core.GPBaseModel
import me.obvalor.core.extensions.onClick
import me.obvalor.core.swipe.SwipeAdapter
import me.obvalor.model.Withdrawals

class WithdrawalHistoryAdapter(
    val cancelListener: (String) -> Unit,
    val onNoteClick: (Withdrawals) -> Unit,
    val onMarkClick: (Withdrawals) -> Unit
) : SwipeAdapter() {

    /**
     * Every item gets this one view type, so createViewHolder always inflates the withdrawal row
     * layout.
     */
    private val withdrawalViewType = 10

    // Position of the item whose cancellation was last requested
    private var selectedPosition: Int = -1

    private fun getStatusColor(item: Withdrawals): String {
        return sharedPrefsManager.getColorByStatus(item.status)
    }

    override fun bindViewHolder(holder: BaseViewHolder, item: GPBaseModel, position: Int) {
        if (item is Withdrawals) {
            (holder as WithdrawalHistoryViewHolder)
                .bind(editMode, item, getStatusColor(item))

            holder.itemView.findViewById<TextView>(R.id.cancel).onClick {
                // The position is saved before the callback runs, so markCancelled can find the
                // row after the confirmation returns asynchronously.
                selectedPosition = position
                cancelListener(item.id)
            }

            holder.itemView.onClick {
                if (editMode)
                    onMarkClick(item)
                else
                    onNoteClick(item)
            }
        }
    }

    override fun createItemViewType(item: GPBaseModel): Int {
        return withdrawalViewType
    }

    override fun createViewHolder(viewType: Int, parent: ViewGroup): WithdrawalHistoryViewHolder =
        WithdrawalHistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_withdrawal, parent, false)
        )

    /**
     * Call this only after a cancel click, because selectedPosition keeps its initial -1 until
     * then.
     */
    fun markCancelled() {
        if (items[selectedPosition] is Withdrawals) {
            (items[selectedPosition] as Withdrawals).status = "cancelled"
        }
        notifyItemChanged(selectedPosition)
    }

}

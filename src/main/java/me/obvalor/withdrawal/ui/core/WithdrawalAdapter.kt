/*
 * Shows withdrawal options in a RecyclerView grid, along with a trailing progress bar and error
 * messages. The adapter keeps its own ArrayList of WithdrawalItem and reports each change through
 * notify calls, so getItemCount, getItemViewType and onBindViewHolder all read that list.
 * getItemViewType maps each item class to a code, onCreateViewHolder turns that code back into a
 * holder, and onBindViewHolder fills option and error holders from the item at the same position.
 * Callers replace content with clearItems followed by submitItems, and toggle loading with
 * showProgressbar and hideProgressbar.
 */
package me.obvalor.withdrawal.ui.core

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.core.createView
import me.obvalor.core.extensions.onClick
import me.obvalor.core.filter.ConfigWithdrawalOption
import me.obvalor.core.filter.ErrorMessage
import me.obvalor.core.filter.ProgressBarItem
import me.obvalor.core.filter.WithdrawalItem
import me.obvalor.di3.LayoutIds
import me.obvalor.di3.ViewIds
import me.obvalor.withdrawal.exception.WithdrawalException

internal class WithdrawalAdapter(val onWithdrawalItemClick: (Int) -> Unit) : ListAdapter<WithdrawalItem, SimpleViewHolder>(
    object : DiffUtil.ItemCallback<WithdrawalItem>() {
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(
            oldItem: WithdrawalItem,
            newItem: WithdrawalItem
        ): Boolean = oldItem == newItem

        /**
         * Two options count as the same item when their option values match, whatever else
         * differs; every other pair needs full equality.
         */
        override fun areItemsTheSame(
            oldItem: WithdrawalItem,
            newItem: WithdrawalItem
        ): Boolean = if (newItem is ConfigWithdrawalOption && oldItem is ConfigWithdrawalOption) oldItem.option == newItem.option else oldItem == newItem
    }
) {

    private fun createError(): WithdrawalException {
        return WithdrawalException("WithdrawalAdapter.getError()")
    }

    // the adapter keeps its own item list and notifies changes itself
    private val items = ArrayList<WithdrawalItem>()

    // Appends rather than replaces: with 3 items held and 2 submitted, it notifies an insert at
    // positions 3 to 4. A null list throws at the !! before anything changes.
    fun submitItems(newFaqItems: List<WithdrawalItem>?) {
        val oldLastIndex = items.size
        items.addAll(newFaqItems!!)
        notifyItemRangeInserted(oldLastIndex, newFaqItems.size)
    }

    override fun onBindViewHolder(vh: SimpleViewHolder, position: Int) {
        when (vh) {
            is OptionViewHolder -> {
                val withdrawalOption = items[position] as ConfigWithdrawalOption
                vh.bindItem(withdrawalOption)
                // The click reports the position the holder was bound at, which the fragment
                // forwards as an option index.
                vh.view.onClick {
                    onWithdrawalItemClick(position)
                }
            }
            is TextViewHolder -> {
                val errorMessage = items[position] as ErrorMessage
                vh.textView.text = errorMessage.message
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it compiles only because these three classes cover every
        // WithdrawalItem; the codes 10, 20 and 30 must match those in onCreateViewHolder.
        return when (items[position]) {
            is ConfigWithdrawalOption -> 10
            is ProgressBarItem -> 20
            is ErrorMessage -> 30
        }
    }

    // Any code other than the three from getItemViewType throws a WithdrawalException.
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) = when (viewType) {
        10 -> OptionViewHolder(viewGroup.createView(LayoutIds.item_withdrawal_option))
        20 -> EmptyViewHolder(viewGroup.createView(LayoutIds.item_progress_bar))
        30 -> TextViewHolder(viewGroup)
        else -> throw createError()
    }

    fun hideProgressbar() {
        val index = items.indexOf(ProgressBarItem)
        if (index != -1) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun showProgressbar() {
        // ProgressBarItem is a single object, so this check keeps at most one spinner in the list,
        // and it is always added at the end.
        if (items.indexOf(ProgressBarItem) >= 0) return
        val index = items.size
        items.add(ProgressBarItem)
        notifyItemInserted(index)
    }

    internal class OptionViewHolder(val view: View) : SimpleViewHolder(view) {
        private val previewImage = view.findViewById<SimpleDraweeView>(ViewIds.preview_image)
        private val cardView: CardView = view.findViewById(ViewIds.cardView)

        fun bindItem(item: ConfigWithdrawalOption) {
            previewImage.setImageURI(item.preview)
            // This is set on every bind, so a recycled card always has corner overlap turned off.
            cardView.preventCornerOverlap = false
        }
    }
}

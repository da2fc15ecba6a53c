/*
 * Shows candidate strings in a list and lets the user pick one. Tapping a row toggles its
 * selection, leaves at most one row selected, and passes the row's title to onClick.
 * getSelectedCode reads back the chosen title.
 */
package me.obvalor.card.ui.scanGiftCard

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R.layout as LayoutIds
import me.obvalor.core.extensions.onClick

class ScanCardAdapter(val onClick: (text: String) -> Unit) :
    RecyclerView.Adapter<ScanGiftCardViewHolder>() {

    private var items: List<ScanModel> = emptyList()

    /**
     * Calls no notify method, so the list only redraws when the caller refreshes the adapter.
     */
    fun setItems(items: List<ScanModel>) {
        this.items = items
    }

    override fun getItemCount(): Int = items.size

    private fun toggleSelection(position: Int) {
        // If the item is already selected, deselect it; otherwise, select only this one
        if (items[position].selected) { // Deselect the item
            items[position].selected = false
            notifyItemChanged(position)
        } else { // Deselect all items, then select this one
            items.forEach { it.selected = false }
            items[position].selected = true
            // Redraws every row because any of them may have lost its selection.
            notifyDataSetChanged()
        }
    }

    fun getSelectedCode(): String? {
        val selected = items.filter { it.selected }

        // If several items arrive already flagged as selected, the first one in list order wins.
        return if (selected.isEmpty()) null else selected[0].title
    }

    override fun onBindViewHolder(holder: ScanGiftCardViewHolder, position: Int) {
        holder.bind(items[position])
        holder.itemView.onClick {
            // The position is captured at bind time. Toggling runs before onClick, so the callback
            // already sees the updated selection.
            toggleSelection(position)
            onClick(items[position].title)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanGiftCardViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutIds.item_scan_gift_card, parent, false)
        return ScanGiftCardViewHolder(view)
    }
}

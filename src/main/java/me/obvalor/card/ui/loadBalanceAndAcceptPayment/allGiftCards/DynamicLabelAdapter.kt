/*
 * Shows a list of DynamicLabel rows in a RecyclerView. setItems replaces the whole backing list
 * and redraws everything, and each row is inflated from item_dynamic_label and filled by
 * LabelViewHolder.bind.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R
import me.obvalor.core.languageTimezone.DynamicLabel

class DynamicLabelAdapter : RecyclerView.Adapter<LabelViewHolder>() {

    private val items = mutableListOf<DynamicLabel>()

    fun setItems(list: List<DynamicLabel>) {
        // Clears before adding so the new list replaces the old one rather than adding to it. The
        // adapter keeps its own list, so later changes to the passed list don't show until
        // setItems is called again.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dynamic_label, parent, false)
        return LabelViewHolder(view)
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}

/*
 * Shows DynamicLabel rows in a RecyclerView, inflating each row from the dynamic-label layout and
 * passing the same click callback to every holder.
 */
package me.obvalor.withdrawal.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.di3.LayoutIds

class DynamicLabelAdapter(private val onClickUrl: (DynamicLabel) -> Unit) :
    RecyclerView.Adapter<DynamicLabelViewHolder>() {

    private var items: List<DynamicLabel> = emptyList()

    override fun onBindViewHolder(holder: DynamicLabelViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicLabelViewHolder {
        return DynamicLabelViewHolder(
            LayoutInflater.from(parent.context).inflate(LayoutIds.dynamicLabel, parent, false),
            onClickUrl = onClickUrl
        )
    }

    /**
     * The whole list is replaced and every row is redrawn, so callers must pass the full list each
     * time, not just the changes.
     */
    fun setItems(items: List<DynamicLabel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}

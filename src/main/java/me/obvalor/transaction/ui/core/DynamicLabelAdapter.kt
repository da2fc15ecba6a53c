/*
 * Backs a RecyclerView of label/value rows: each row inflates item_dynamic_label and binds one
 * DynamicLabel, passing value taps to the constructor's callback.
 */
package me.obvalor.transaction.ui.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.transaction.R

class DynamicLabelAdapter(
    private val onClickUrl: (DynamicLabel) -> Unit,
) : RecyclerView.Adapter<DynamicLabelViewHolder>() {

    private var items: List<DynamicLabel> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicLabelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_label, parent, false)
        return DynamicLabelViewHolder(view, onClickUrl)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DynamicLabelViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Replaces the whole list and redraws every row; there is no diffing, so no per-row change
     * animations run.
     */
    fun setItems(items: List<DynamicLabel>) {
        this.items = items
        notifyDataSetChanged()
    }
}

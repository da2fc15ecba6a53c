/*
 * Shows a list of DepositOptions in a RecyclerView. Each row is inflated from item_deposit_option
 * and filled by DepositOptionsViewHolder.bind, and a tap passes that row's option to the
 * constructor callback.
 */
package me.obvalor.card.ui.isRequestingPayment.main

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.app.R
import me.obvalor.core.extensions.inflate
import me.obvalor.model.DepositOptions

class DepositOptionsAdapter(private val onClickListener: (DepositOptions) -> Unit) : RecyclerView.Adapter<DepositOptionsViewHolder>() {

    /**
     * Only assigning a new list refreshes the rows, and that refresh redraws every row through
     * notifyDataSetChanged.
     */
    var items: List<DepositOptions> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: DepositOptionsViewHolder, position: Int) {
        holder.bind(items[position])
        // The listener is set again on each bind and replaces the one left by the row's previous
        // item.
        holder.itemView.setOnClickListener { onClickListener(items[position]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepositOptionsViewHolder {
        return DepositOptionsViewHolder(parent.inflate(R.layout.item_deposit_option))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}

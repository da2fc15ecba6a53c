/*
 * Shows a list of Field rows, binding each one together with a single balance that is shared by
 * all rows. updateItems replaces both the list and the balance, then redraws every row.
 */
package me.obvalor.withdrawal.ui.withdrawalFields

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import me.obvalor.core.extensions.inflate
import me.obvalor.core.filter.Field
import me.obvalor.di3.LayoutIds

class WithdrawalFieldsAdapter : RecyclerView.Adapter<WithdrawalFieldViewHolder>() {

    /**
     * Readable from outside, but it can only be replaced through updateItems.
     */
    var fields: List<Field> = listOf()
        private set
    private var balance: Double? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WithdrawalFieldViewHolder {
        return WithdrawalFieldViewHolder(parent.inflate(LayoutIds.withdrawalField))
    }

    override fun onBindViewHolder(holder: WithdrawalFieldViewHolder, position: Int) {
        return holder.bind(fields[position], balance)
    }

    fun updateItems(list: List<Field>, balance: Double?) {
        this.fields = list
        this.balance = balance
        // The whole list is redrawn because both the list and the balance, which every row uses,
        // may have changed.
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return fields.size
    }
}

/*
 * Fills one row with a label and a colon, then its value: label "Fee" and value "2" show as "Fee:"
 * and "2".
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R
import me.obvalor.core.languageTimezone.DynamicLabel

class LabelViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Both views are looked up once per holder, not on every bind.
     */
    private val labelTextView: TextView = view.findViewById(R.id.label_tv)
    private val valueTextView: TextView = view.findViewById(R.id.value_tv)

    fun bind(item: DynamicLabel) {
        labelTextView.text = "${item.label}:"
        valueTextView.text = item.value
    }
}

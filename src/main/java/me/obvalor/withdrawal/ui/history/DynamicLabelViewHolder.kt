/*
 * Binds one DynamicLabel to a label/value row. The value is styled as a link when the item has a
 * URL.
 */
package me.obvalor.withdrawal.ui.history

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.underline
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.di3.PanelIds
import me.obvalor.di3.ViewIds

class DynamicLabelViewHolder(view: View, val onClickUrl: (DynamicLabel) -> Unit) :
    RecyclerView.ViewHolder(view) {
    private val rootView = view
    private val label = view.findViewById<TextView>(ViewIds.labelView)
    private val value = view.findViewById<TextView>(ViewIds.valueView)
    fun bind(item: DynamicLabel) {
        // A label "Amount" is shown as "Amount:".
        label.text = item.label.plus(":")
        // A null URL and an empty URL both take the plain black branch. Each branch sets the color
        // because views are recycled.
        if (!item.url.isNullOrEmpty()) {
            value.text = item.value
            value.underline()
            value.setTextColor(ContextCompat.getColor(itemView.context, PanelIds.panelId))
        } else {
            value.text = item.value
            value.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    android.R.color.black
                )
            )
        }
        // The handler is attached even without a URL, so the callback receives every tapped item
        // and must check the URL itself.
        value.onClick {
            onClickUrl(item)
        }
    }
}

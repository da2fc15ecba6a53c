/*
 * Binds one DynamicLabel row. The label gets a trailing colon, and the value is shown as
 * underlined link-colored text when a URL exists, or as white plain text otherwise.
 */
package me.obvalor.transaction.ui.core

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.underline
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.transaction.R

class DynamicLabelViewHolder(
    private val view: View,
    val onClickUrl: (DynamicLabel) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val labelView: TextView = view.findViewById(R.id.label)
    private val valueView: TextView = view.findViewById(R.id.value)

    fun bind(item: DynamicLabel) {
        labelView.text = "${item.label}:"

        // Both branches set the text color, so a recycled row doesn't keep the link color from an
        // earlier item.
        if (item.url.isNullOrEmpty()) {
            valueView.text = item.value
            valueView.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    android.R.color.white
                )
            )
        } else {
            valueView.text = item.value
            valueView.underline()
            valueView.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.link
                )
            )
        }

        // The callback fires for every row, including rows without a URL, so the receiver has to
        // check the URL itself.
        valueView.onClick {
            onClickUrl(item)
        }
    }
}

/*
 * Row holder whose label shows the bound text and runs the given action on tap.
 */
package me.obvalor.core

import android.view.View
import android.widget.TextView

import me.obvalor.core.extensions.onClick

class HasNewViewHolder(view: View, onClick: () -> Unit) : BaseViewHolder(view) {
    private val hasNewLabel = itemView.findViewById<TextView>(R.id.has_new_label)

    init {
        hasNewLabel.onClick(onClick)
    }

    /**
     * Rebinding changes only the text, not the click action set at construction.
     */
    fun bind(label: String) {
        hasNewLabel.text = label
    }
}

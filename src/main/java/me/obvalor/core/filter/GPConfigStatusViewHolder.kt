/*
 * Shows one status option as a radio button. Its label key comes from the status value, and it is
 * checked when that status is marked selected.
 */
package me.obvalor.core.filter

import android.view.View
import android.widget.RadioButton
import me.obvalor.core.R
import me.obvalor.core.labelManager.getLabel

internal class GPConfigStatusViewHolder(private val view: View) : FilterBaseViewHolder(view) {

    val rb_text = view.findViewById<RadioButton>(R.id.text)
    fun bind(configStatus: ConfigStatus) {
        rb_text.text = "filters.status.${configStatus.value}".getLabel
        rb_text.isChecked = configStatus.selected
    }
}

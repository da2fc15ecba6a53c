/*
 * Shows one type option as a radio button. Its label key comes from the type value, and it is
 * checked when that type is marked selected.
 */
package me.obvalor.core.filter

import android.view.View
import android.widget.RadioButton
import me.obvalor.core.R
import me.obvalor.core.labelManager.getLabel

internal class GPConfigTypeViewHolder(view: View) : FilterBaseViewHolder(view) {

    val rb_text = view.findViewById<RadioButton>(R.id.text)
    fun bind(configType: ConfigType) {
        rb_text.text = "filters.type.${configType.value}".getLabel
        rb_text.isChecked = configType.selected
    }
}

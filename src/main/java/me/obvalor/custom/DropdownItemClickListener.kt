package me.obvalor.custom

import android.view.View
import android.widget.AdapterView

/**
 * Click handler for the dropdown items. Forwards the item at the clicked
 * position to the given callback.
 */
class DropdownItemClickListener<T>(
    private val onSourceSelectedListener: (T) -> Unit,
    private val source: List<T>,
) : AdapterView.OnItemClickListener {
    /**
     * position indexes source directly, so the adapter's list must match source in order and size.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onSourceSelectedListener(source[position])
    }
}

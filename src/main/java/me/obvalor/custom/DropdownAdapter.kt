package me.obvalor.custom

import android.content.Context
import android.widget.SimpleAdapter
import me.obvalor.core.filter.Source

/**
 * SimpleAdapter for the dropdown items. When [maxAmount] is set, only items
 * that are a [Source] with a numeric value not above it stay enabled.
 * The first item lookup after the popup opens runs the popup callback.
 */
class DropdownAdapter<T>(
    private val showing: BooleanArray,
    private val onShowing: Array<() -> Unit>,
    private val itemLabel: (T) -> String,
    private val source: List<T>,
    private val maxAmount: Double?,
    context: Context,
    data: List<Map<String, *>>,
    resource: Int,
    from: Array<String>,
    to: IntArray,
) : SimpleAdapter(context, data, resource, from, to) {
    override fun isEnabled(position: Int): Boolean {
        // Without maxAmount every item is enabled. Otherwise only Source items whose value parses
        // to at most maxAmount are: with max 50, "20" is enabled while "75" and "abc" are not.
        val max = maxAmount ?: return true
        return (source[position] as? Source)?.value?.toDoubleOrNull()?.let { it <= max } ?: false
    }

    override fun getItem(position: Int): Any? {
        // The flag flips on the first lookup after opening, so onShowing runs once per opening
        // until dismiss resets it.
        if (!showing[0]) {
            showing[0] = true
            onShowing[0].invoke()
        }
        // The field shows this label string when the item is selected.
        return itemLabel(source[position])
    }
}

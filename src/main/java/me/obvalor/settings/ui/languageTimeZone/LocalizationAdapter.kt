/*
 * Spinner adapter for a mixed list of locales, date formats and time-zone labels. Both the
 * collapsed view and the drop-down rows pick their text from each item's runtime type, so one
 * adapter class can serve all three spinners.
 */
package me.obvalor.settings.ui.languageTimeZone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import me.obvalor.core.filter.ConfigLocale
import me.obvalor.core.languageTimezone.DateFormat
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.data.LayoutIds
import me.obvalor.data.MainLayoutIds

class LocalizationAdapter : BaseAdapter() {
    /**
     * Typed as Any so one adapter serves every option type; an item of any other type shows empty
     * text.
     */
    private val items: MutableList<Any> = ArrayList()
    fun setItems(data: List<Any>?) {
        // A null list is ignored and keeps the current rows, while an empty list clears them.
        if (data == null) return
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        // Reuses convertView when the spinner supplies one and inflates the drop-down row layout
        // only otherwise.
        if (view == null) view =
            LayoutInflater.from(parent?.getContext()).inflate(LayoutIds.spinnerDropDownItem, parent, false)
        val item = items[position]
        val value: String = when(item){
            is ConfigLocale -> item.name
            is DateFormat -> item.display
            is DynamicLabel -> item.label
            else -> ""
        }
        (view?.findViewById(MainLayoutIds.itemText) as TextView?)?.text = value

        return view
    }

    override fun getItem(position: Int): Any? {
        // An empty list returns null instead of throwing, but a position past the end of a
        // non-empty list still throws.
        if (items == null || items.isEmpty()) return null
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they change whenever setItems replaces the list.
        return position.toLong()
    }

    /**
     * Same type-based text mapping as getDropDownView, but inflated from the collapsed spinner
     * item layout.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        if (view == null) view = LayoutInflater.from(parent?.context)
            .inflate(LayoutIds.spinnerItem, parent, false)
        val item = items[position]
        val value: String = when(item){
            is ConfigLocale -> item.name
            is DateFormat -> item.display
            is DynamicLabel -> item.label
            else -> ""
        }
        (view?.findViewById(MainLayoutIds.itemText) as TextView?)?.text = value
        return view
    }
}

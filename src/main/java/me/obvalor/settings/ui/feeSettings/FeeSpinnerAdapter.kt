/*
 * Spinner adapter that shows each label string with two layouts, one for the closed spinner and
 * one for the open drop-down list. Both methods reuse a recycled view when one is given, otherwise
 * inflate without a parent, and then fill the same text field.
 */
package me.obvalor.settings.ui.feeSettings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import me.obvalor.data.LayoutIds
import me.obvalor.data.MainLayoutIds

/**
 * Resource id 0 is passed because both view methods are overridden and inflate their own layouts.
 */
class FeeSpinnerAdapter(context: Context, items: List<String>
) : ArrayAdapter<String>(context, 0, items) {
    override fun getDropDownView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {
        var view = convertView

        if (view == null) {
            view = View.inflate(context, LayoutIds.fee_spinner_dropdown_item, null)
        }

        val item: TextView = view!!.findViewById(MainLayoutIds.spinner_item_text)
        item.text = getItem(position)
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        if (view == null) {
            view = View.inflate(context, LayoutIds.fee_spinner_item, null)
        }

        val item: TextView = view!!.findViewById(MainLayoutIds.spinner_item_text)
        item.text = getItem(position)
        return view
    }
}

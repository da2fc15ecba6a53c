/*
 * Feeds a list of link strings to a spinner and shows each one with a leading prefix cut off. The
 * closed view and the dropdown rows use different layouts and prefix strings. bindView inflates or
 * reuses a row and leaves it in the shared currentView and holder fields. getView and
 * getDropDownView then fill and return those fields, so each must call bindView before touching
 * them.
 */
package me.obvalor.card.ui.paymentLinks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView
import me.obvalor.R

class PaymentSpinnerAdapter(private val context: Context, private val links: List<String>) : BaseAdapter(), SpinnerAdapter {

    private val inflater: LayoutInflater? = LayoutInflater.from(context)
    private var currentView: View? = null
    private var holder: ViewHolder? = null

    private fun bindView(position: Int, convertView: View?, parent: ViewGroup?, layoutRow: Int): View? {
        val v = if (convertView == null) {
            currentView = inflater!!.inflate(layoutRow, parent, false)
            holder = ViewHolder(currentView!!)
            currentView!!.tag = holder
            currentView
        } else {
            currentView = convertView
            // A reused row carries the ViewHolder set as its tag when it was inflated, so the
            // lookup by id happens once per row.
            holder = convertView.tag as ViewHolder
            convertView
        }
        return v!!
    }

    override fun getItem(position: Int): String {
        return links[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return links.size
    }

    // Rows show each link without its leading prefix
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        bindView(position, convertView, parent, R.layout.e_txt_rev)
        val dLength = context.getString(R.string.payment_link_dropdown_prefix).length
        // Drops as many leading characters as the prefix is long: with a four-character prefix, a
        // ten-character link shows its last six. Each link must be at least that long, or
        // substring throws.
        holder!!.textView!!.text = links[position].substring(dLength)
        return currentView!!
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val sLength = context.getString(R.string.payment_link_prefix).length
        bindView(position, convertView, parent, R.layout.e_txt_rev2)
        holder!!.textView!!.text = links[position].substring(sLength)
        return currentView!!
    }

    class ViewHolder(view: View) {
        val textView: TextView? = view.findViewById<View>(R.id.link_text) as? TextView
    }
}

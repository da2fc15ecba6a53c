/*
 * Shows a list of strings in a RecyclerView, creating one ContactViewHolder per row, and every row
 * shares the listener passed in. The adapter keeps its own copy of the items: setItems replaces
 * the whole copy, and removeItem drops one entry.
 */
package me.obvalor.contacts.switchmap

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.data.LayoutIds

class ContactAdapter(
    private val listener: ContactActionListener
) : RecyclerView.Adapter<ContactViewHolder>() {

    private val list = ArrayList<String>()

    fun setItems(items: List<String>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }
    fun getItem(position: Int): String = list[position]

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(getItem(position),position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.contactItemLayout, parent, false)
        return ContactViewHolder(listener,view)
    }

    override fun getItemCount() = list.size

    /**
     * Ignores NO_POSITION. After a removal, rows from that index onward are rebound, so the
     * positions captured in their delete handlers match the shortened list again. For example,
     * removing index 1 of 4 rebinds the rows now at 1 and 2.
     */
    fun removeItem(position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            list.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, list.size)
        }
    }
}

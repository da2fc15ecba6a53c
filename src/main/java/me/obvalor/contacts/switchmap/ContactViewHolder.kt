/*
 * Binds one string to a row and connects its two icons to the shared listener. Set-primary passes
 * the item, and delete passes the item with the position it was bound at.
 */
package me.obvalor.contacts.switchmap

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.core.extensions.onClick
import me.obvalor.data.MainLayoutIds

class ContactViewHolder(val listener: ContactActionListener, private val view: View): RecyclerView.ViewHolder(view) {

    /**
     * Runs on every bind, so the handlers capture this call's item and position.
     */
    fun bind(item: String, position: Int) {
        view.findViewById<TextView>(MainLayoutIds.itemTv).text = item
        val setPrimaryIcon = view.findViewById<ImageView>(MainLayoutIds.setPrimary)
        setPrimaryIcon.onClick {
            listener.onSetPrimary(item)
        }
        val deleteIcon = view.findViewById<ImageView>(MainLayoutIds.delete)
        deleteIcon.onClick {
            listener.onItemDelete(item,position)
        }
    }
}

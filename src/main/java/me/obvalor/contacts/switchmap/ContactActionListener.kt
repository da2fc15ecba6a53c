/*
 * Receives per-row delete and set-primary taps from ContactViewHolder.
 */
package me.obvalor.contacts.switchmap

interface ContactActionListener {
    fun onItemDelete(item: String, position: Int)
    fun onSetPrimary(item: String)
}

/*
 * Builds a DiffUtil item callback from two pair predicates, each called with the old item first
 * and the new one second; content sameness defaults to plain equality of the two items.
 */
package me.obvalor.core.extensions

import androidx.recyclerview.widget.DiffUtil

fun <T : Any> diffCallback(
    contentsSame: (Pair<T, T>) -> Boolean = PairEqualsPredicate,
    itemsSame: (Pair<T, T>) -> Boolean
) = object : DiffUtil.ItemCallback<T>() {

    override fun areItemsTheSame(oldItem: T, newItem: T) = itemsSame(oldItem to newItem)
    override fun areContentsTheSame(oldItem: T, newItem: T) = contentsSame(oldItem to newItem)
}

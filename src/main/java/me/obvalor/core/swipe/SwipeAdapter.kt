/*
 * A paging list adapter that can switch into an edit mode and remove items by matching their swipe
 * ids, telling the RecyclerView about each removal.
 */
package me.obvalor.core.swipe

import me.obvalor.core.GPBaseModel
import me.obvalor.core.PaginationAdapter
import me.obvalor.core.SwipeModel

abstract class SwipeAdapter : PaginationAdapter() {
    var editMode: Boolean = false
        set(value) {
            field = value
            // Every visible row is rebound so that row bindings can react to the new mode.
            notifyDataSetChanged()
        }

    /**
     * Each goal removes at most one item, the first with an equal swipeId; goals with no match
     * change nothing.
     */
    fun deleteItems(list: List<SwipeModel>) {
        for (goal in list) {
            for (pos in 0 until items.size) {
                // Every entry in items must be a GPBaseModel, or this cast throws.
                val item = items[pos] as GPBaseModel
                if (item is SwipeModel && item.swipeId == goal.swipeId) {
                    items.remove(item)
                    notifyItemRemoved(pos)
                    // Leaving the inner loop right after the remove keeps pos from running past
                    // the now shorter list.
                    break
                }
            }
        }
    }

}

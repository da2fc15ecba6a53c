/*
 * A view holder that exposes the swipeable item it currently shows.
 */
package me.obvalor.core

import android.view.View

abstract class SwipeViewHolder(view: View) : BaseViewHolder(view) {
    abstract var swipeItem: SwipeModel?
}

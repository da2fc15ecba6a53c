/*
 * Adds a divider decoration that follows a LinearLayoutManager's orientation, falling back to
 * vertical for any other or missing manager.
 */
package me.obvalor.core.extensions

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addDivider(@DrawableRes divider: Int) {
    val orientation = (layoutManager as? LinearLayoutManager)?.orientation ?: RecyclerView.VERTICAL
    DividerItemDecoration(context, orientation).run {
        // When the drawable resolves to null, return exits addDivider and no decoration is added.
        setDrawable(ContextCompat.getDrawable(context, divider) ?: return)
        addItemDecoration(this)
    }
}

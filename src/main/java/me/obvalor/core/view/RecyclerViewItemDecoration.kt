/*
 * Spaces RecyclerView items with a bottom gap and side insets. When withLine is set, it also draws
 * a divider drawable inside the gap below each visible child except the last.
 */
package me.obvalor.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import me.obvalor.core.R
import me.obvalor.core.dpToPx

/**
 * spaceHeight and spaceSide are passed through dpToPx before use as offsets.
 */
class RecyclerViewItemDecoration constructor(
        val context: Context,
        private val spaceHeight: Int = 24,
        private val spaceSide: Int = 0,
        private val withLine: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * Loaded once at construction; the !! throws if the drawable resource resolves to null.
     */
    private val divider: Drawable = ContextCompat.getDrawable(context, R.drawable.divider_recycler_view)!!
    
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        parent.getChildAdapterPosition(view)
        // Every item, the last included, gets the bottom gap; the top offset stays 0.
        outRect.bottom = spaceHeight.dpToPx
        outRect.left = spaceSide.dpToPx
        outRect.right = spaceSide.dpToPx
    }
    
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!withLine) return
        val left = parent.paddingLeft
        // Dividers span the parent minus its padding; for example, width 1080 with 16 px padding
        // on each side gives 16 to 1064.
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        
        // Stops one short so no divider is drawn below the last visible child.
        for (i in 0 until childCount - 1) {
            val child: View = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The divider starts halfway into the gap, e.g. spaceHeight 24 puts its top 12 (after
            // dpToPx) below the child.
            val top: Int = child.bottom + params.bottomMargin + (spaceHeight / 2).dpToPx
            val bottom: Int = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}

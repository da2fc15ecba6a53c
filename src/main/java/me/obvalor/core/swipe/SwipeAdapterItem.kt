/*
 * An ItemTouchHelper callback that turns horizontal swipes on list rows into the onLeft and
 * onRight actions. While a row is dragged, onChildDraw paints a coloured strip with an icon in the
 * gap the row leaves behind. When a swipe completes, onSwiped passes the row's SwipeModel to the
 * matching callback, vibrates on right swipes, and then calls resetSwipe. Only left swipes are
 * enabled until setRightSwipe is called.
 */
package me.obvalor.core.swipe

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.core.R
import me.obvalor.core.SwipeModel
import me.obvalor.core.SwipeViewHolder

/**
 * The constructor arguments turn off dragging and enable swiping with flag 4,
 * ItemTouchHelper.LEFT.
 */
class SwipeAdapterItem(
    val context: Context,
    val onLeft: (SwipeModel?) -> Unit,
    val onRight: (SwipeModel?) -> Unit
) : ItemTouchHelper.SimpleCallback(0, 4) {

    private val deleteBackground =
        ColorDrawable(ContextCompat.getColor(context, R.color.flamingo))
    private val readBackground = ColorDrawable(ContextCompat.getColor(context, R.color.niagara))
    private val deleteIcon =
        ContextCompat.getDrawable(context, R.drawable.ic_delete_white)!!
    private val readIcon = ContextCompat.getDrawable(context, R.drawable.ic_read_white)!!
    private val unReadBackground =
        ColorDrawable(ContextCompat.getColor(context, R.color.malibu))
    private val unReadIcon = ContextCompat.getDrawable(context, R.drawable.ic_un_read_white)!!

    /**
     * A no-op until the owner assigns it, for example to rebind the swiped row so it slides back.
     */
    var resetSwipe: () -> Unit = {}

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    /**
     * Vibrates for 100 ms, using VibrationEffect on API 26 and up and the older long overload
     * below that.
     */
    private fun vibratePhone() {
        val vibe =
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibe.vibrate(
                VibrationEffect.createOneShot(
                    100,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            vibe.vibrate(100)
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val itemView = viewHolder.itemView
        // This centres the icon vertically and is also used as its horizontal inset. For a 100 px
        // row and a 24 px icon the margin is 38, so the icon spans top+38 to top+62.
        val iconMarginVertical =
            (viewHolder.itemView.height - deleteIcon.intrinsicHeight) / 2

        val iconTop =
            itemView.top +
                    (itemView.height - deleteIcon.intrinsicHeight) / 2
        val iconBottom = iconTop + deleteIcon.intrinsicHeight

        when {
            dX > 0 -> {
                val iconLeft = itemView.left + iconMarginVertical
                val iconRight =
                    itemView.left + iconMarginVertical + readIcon.intrinsicWidth
                readIcon.setBounds(
                    iconLeft,
                    iconTop,
                    iconRight,
                    iconBottom
                )
                // The strip is 20 px wider than the swipe offset, so no gap shows at the row's
                // edge.
                readBackground.setBounds(
                    itemView.left, itemView.top,
                    itemView.left + dX.toInt() + 20, itemView.bottom
                )
                readBackground.draw(c)
                readIcon.draw(c)
            }
            // A negative dX means a leftward swipe. The delete strip grows from the right edge and
            // its icon sits one margin in from that edge.
            dX < 0 -> {
                val iconLeft =
                    itemView.right - iconMarginVertical - deleteIcon.intrinsicWidth
                val iconRight = itemView.right - iconMarginVertical
                deleteIcon.setBounds(
                    iconLeft,
                    iconTop,
                    iconRight,
                    iconBottom
                )
                deleteBackground.setBounds(
                    itemView.right + dX.toInt() - 20,
                    itemView.top, itemView.right, itemView.bottom
                )
                deleteBackground.draw(c)
                deleteIcon.draw(c)
            }
            else -> deleteBackground.setBounds(0, 0, 0, 0)
        }
    }


    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int
    ) {
        // Only rows that are SwipeViewHolder instances trigger callbacks or resetSwipe. The item
        // passed on may be null.
        if (viewHolder is SwipeViewHolder) {
            val item =
                viewHolder.swipeItem
            when (direction) {
                ItemTouchHelper.LEFT -> {
                    onLeft(item)
                }
                ItemTouchHelper.RIGHT -> {
                    onRight(item)
                    vibratePhone()
                }
            }
            resetSwipe()
        }
    }

    fun setRightSwipe() {
        // This adds RIGHT to the default LEFT flag, so swipes in both directions are recognised.
        setDefaultSwipeDirs(ItemTouchHelper.LEFT.or(ItemTouchHelper.RIGHT))
    }
}

/*
 * Turns horizontal swipes on notification rows into actions and paints what lies under a row while
 * it is swiped. ItemTouchHelper calls onChildDraw on each frame of a swipe, and that method picks
 * the colour and icon from the row's seen flag. When a swipe finishes, onSwiped passes the row's
 * NotificationData to onLeft or onRight. A right swipe also flips the row's unread dot and
 * vibrates. After either action the resetSwipe hook runs, and the owner must assign it because its
 * default does nothing.
 */
package me.obvalor.notifications.ui.notificationList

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
import me.obvalor.R
import me.obvalor.model.NotificationData

class NotificationSwipeCallback(
    private val context: Context,
    private val onLeft: (NotificationData) -> Unit,
    private val onRight: (NotificationData) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * Runs after each handled swipe, but only when the holder has a notification; with the default
     * no-op, the swiped row stays as ItemTouchHelper left it.
     */
    var resetSwipe: () -> Unit = {}

    private val deleteBackground: ColorDrawable = ColorDrawable(ContextCompat.getColor(context,
        R.color.delete_background))
    private val deleteIcon: Drawable = ContextCompat.getDrawable(context,
        R.drawable.ic_delete)!!

    private val markBackground: ColorDrawable = ColorDrawable(ContextCompat.getColor(context,
        R.color.mark_background))
    private val markIcon: Drawable = ContextCompat.getDrawable(context,
        R.drawable.ic_read)!!


    private val seenBackground: ColorDrawable = ColorDrawable(ContextCompat.getColor(context,
        R.color.seen_background))
    private val seenIcon: Drawable = ContextCompat.getDrawable(context,
        R.drawable.ic_un_read)!!
    /**
     * The drag directions passed to SimpleCallback are 0, so no row is ever moved.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        if (viewHolder !is NotificationViewHolder) return
        viewHolder.notification?.let { data ->
            when (direction) {
                ItemTouchHelper.LEFT  -> onLeft(data)
                ItemTouchHelper.RIGHT -> {
                    onRight(data)
                    // Flips the unread dot at once, so the row shows its new state before any
                    // rebind.
                    viewHolder.toggleStatus()
                    vibratePhone()
                }
            }
            resetSwipe()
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
        val item = viewHolder.itemView
        // One margin serves as both the top gap and the side gap, and it is measured from the
        // delete icon for all three icons; for example, a 120 px row and a 48 px icon give 36 px,
        // so the icon sits 36 px in from the edge and 36 px below the top.
        val iconMargin = (item.height - deleteIcon.intrinsicHeight) / 2
        val iconTop = item.top + (item.height - deleteIcon.intrinsicHeight) / 2
        val iconBottom = iconTop + deleteIcon.intrinsicHeight
        val notification = (viewHolder as? NotificationViewHolder)?.notification
        // Seen rows get the seen colour and icon, while unseen rows and holders with no
        // notification fall back to the mark pair.
        val background = if(notification?.seen == true) seenBackground else markBackground
        val icon = if(notification?.seen == true) seenIcon else markIcon
        when {
            dX > 0 -> { // swipe right (mark as seen / unseen)
                icon.setBounds(
                    item.left + iconMargin,
                    iconTop,
                    item.left + iconMargin + icon.intrinsicWidth,
                    iconBottom
                )
                // The background grows with the drag and extends 20 px past it, so no gap shows
                // between the colour and the row; at dX = 50 it spans from left to left + 70.
                background.setBounds(
                    item.left,
                    item.top,
                    item.left + dX.toInt() + 20,
                    item.bottom
                )
                background.draw(c)
                icon.draw(c)
            }

            dX < 0 -> { // swipe left
                deleteIcon.setBounds(
                    item.right - iconMargin - deleteIcon.intrinsicWidth,
                    iconTop,
                    item.right - iconMargin,
                    iconBottom
                )
                deleteBackground.setBounds(
                    item.right + dX.toInt() - 20,
                    item.top,
                    item.right,
                    item.bottom
                )
                deleteBackground.draw(c)
                deleteIcon.draw(c)
            }

            else -> {
                // With no horizontal offset, nothing is drawn.
                deleteBackground.setBounds(0, 0, 0, 0)
            }
        }
    }
    private fun vibratePhone() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Vibrates for 100 ms at the default amplitude
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    100,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(100)
        }
    }
}

/*
 * Builds the undo snackbar. It is a Material Snackbar with no text, whose own background is made
 * transparent and whose content is a custom inflated layout. That layout holds the localized
 * message and undo labels, a progress bar with its own drawable, and an undo label that forwards
 * taps to the onUndo callback.
 */
package me.obvalor.core.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import me.obvalor.core.R
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel

internal class SnackbarFactory(private val parent: View, private val onUndo: () -> Unit) : () -> Snackbar {
    override fun invoke(): Snackbar {
        // The duration is TOTAL (5100 ms), the same length as the countdown timer, so the
        // snackbar's own timeout matches the visible countdown.
        val snackbar = Snackbar.make(parent, "", TimerUndoSnackbar.TOTAL.toInt())
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val color: Int = ContextCompat.getColor(layout.context, R.color.transparent)
        // A transparent background leaves only the inflated layout's styling visible.
        layout.setBackgroundColor(color)
        val inflater = LayoutInflater.from(layout.context)
        val snackView = inflater.inflate(R.layout.snack_back, null)
        val title = snackView.findViewById<TextView>(R.id.message_tv)
        title.text = "messages.notification-deleted".getLabel
        val undoView = snackView.findViewById<TextView>(R.id.undo)
        undoView.text = "actions.undo".getLabel
        // Anchor the snackbar to the navigation view with top gravity
        val p = layout.layoutParams as CoordinatorLayout.LayoutParams
        p.anchorId = R.id.navigation
        p.anchorGravity = Gravity.TOP
        p.gravity = Gravity.TOP
        // The params must be reassigned for the anchor and gravity changes to take effect on the
        // snackbar layout.
        layout.layoutParams = p
        val progress = snackView.findViewById<ProgressBar>(R.id.progress)
        progress.progressDrawable = ContextCompat.getDrawable(layout.context, R.drawable.background_progress_time)
        snackView.findViewById<TextView>(R.id.undo).onClick(UndoClickAction(onUndo))
        // Index 0 puts the custom view ahead of the snackbar's built-in content inside its layout.
        layout.addView(snackView, 0)
        return snackbar
    }
}

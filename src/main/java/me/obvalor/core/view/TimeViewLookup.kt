/*
 * Finds the countdown TextView inside the owner's snackbar view, building the snackbar first if
 * needed.
 */
package me.obvalor.core.view

import android.widget.TextView
import me.obvalor.core.R

internal class TimeViewLookup(private val owner: TimerUndoSnackbar) : () -> TextView {
    override fun invoke(): TextView {
        return owner.snackbar.view.findViewById<TextView>(R.id.time)
    }
}

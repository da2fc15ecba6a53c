/*
 * Shows an undo snackbar with a visible seconds countdown. The snackbar, timer and time label are
 * each built lazily on first use.
 */
package me.obvalor.core.view

import android.view.View
import com.google.android.material.snackbar.Snackbar
import android.widget.TextView

class TimerUndoSnackbar(parent: View, onFinish: () -> Unit, onUndo: () -> Unit) {
    internal val snackbar: Snackbar by lazy { SnackbarFactory(parent, onUndo)() }
    private val timer: UndoCountDownTimer by lazy { TimerFactory(this, onFinish)() }
    internal val time: TextView by lazy { TimeViewLookup(this)() }

    fun show() {
        snackbar.show()
        // Cancelling first clears any pending countdown, so a second show restarts from TOTAL.
        timer.cancel()
        timer.start()
    }

    fun cancel() {
        snackbar.dismiss()
        timer.cancel()
    }

    companion object {
        internal const val INTERVAL = 1000L
        /**
         * 5 × 1000 + 100 = 5100 ms, so the first tick shows 5100 / 1000 = 5.
         */
        internal const val TOTAL = INTERVAL * 5 + 100L
    }
}

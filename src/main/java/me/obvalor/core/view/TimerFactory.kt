/*
 * Creates the owner's countdown timer, which runs TOTAL (5100 ms) and ticks every INTERVAL (1000
 * ms).
 */
package me.obvalor.core.view

internal class TimerFactory(
    private val owner: TimerUndoSnackbar,
    private val finished: () -> Unit
) : () -> UndoCountDownTimer {
    override fun invoke(): UndoCountDownTimer {
        return UndoCountDownTimer(owner, finished, TimerUndoSnackbar.TOTAL, TimerUndoSnackbar.INTERVAL)
    }
}

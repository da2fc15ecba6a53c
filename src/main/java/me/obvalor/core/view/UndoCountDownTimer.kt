/*
 * Each tick writes the whole seconds left to the owner's time label. On finish it runs the
 * callback and then dismisses the snackbar.
 */
package me.obvalor.core.view

import android.os.CountDownTimer

class UndoCountDownTimer(private val owner: TimerUndoSnackbar, private val finished: () -> Unit, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        finished()
        owner.snackbar.dismiss()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division rounds down, for example 3999 ms shows 3.
        owner.time.text = (millisUntilFinished / 1000).toString()
    }
}

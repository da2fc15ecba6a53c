/*
 * Adapts the Android countdown timer to two lambdas: one gets each tick's remaining millis, the
 * other gets 0 on finish.
 */
package me.obvalor.core

class CountDownTimer(
    millis: Long,
    interval: Long,
    val onFinishListener: (finish: Int) -> Unit,
    val onTickListener: (tick: Long) -> Unit
) : android.os.CountDownTimer(millis, interval) {

    override fun onFinish() {
        onFinishListener(0)
    }

    override fun onTick(tick: Long) {
        onTickListener(tick)
    }

}

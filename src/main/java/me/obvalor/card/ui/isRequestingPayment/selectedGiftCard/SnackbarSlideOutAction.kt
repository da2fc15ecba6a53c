/*
 * Used as a click action: it plays the slide-left-to-right animation on the snackbar layout, then
 * dismisses the snackbar.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedGiftCard

import android.view.animation.AnimationUtils
import com.google.android.material.snackbar.Snackbar
import me.obvalor.core.R

class SnackbarSlideOutAction(
    private val snackbar: Snackbar,
    private val layout: Snackbar.SnackbarLayout
) : () -> Unit {
    override fun invoke() {
        val animation = AnimationUtils.loadAnimation(
            snackbar.context,
            R.anim.snackbar_slide_left_to_right
        )
        layout.startAnimation(animation)
        // Dismiss is called right after the animation starts, without waiting for it to finish.
        snackbar.dismiss()
    }

}

/*
 * Click handler for an image-picker error snackbar: it starts the slide-left-to-right animation on
 * the snackbar layout, then dismisses the snackbar at once.
 */
package me.obvalor.settings.ui.obvaLorVerified

import android.view.animation.AnimationUtils
import com.google.android.material.snackbar.Snackbar
import me.obvalor.core.R

class ImagePickerErrorSnackbarDismiss(
    private val snackbar: Snackbar,
    private val layout: Snackbar.SnackbarLayout
) : () -> Unit {
    override fun invoke() {
        layout.startAnimation(
            AnimationUtils.loadAnimation(
                snackbar.context,
                R.anim.snackbar_slide_left_to_right
            )
        )
        snackbar.dismiss()
    }
}

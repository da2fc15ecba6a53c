/*
 * Extends ImageView with a resource setter, a string-to-Uri image setter and an endless spin.
 * setLoadImage parses the string through toUriOrNull and shows the view only when a Uri results;
 * its paired getter always returns null.
 */
package me.obvalor.core.extensions

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

fun ImageView.imageRes(res: Int) {
    setImageDrawable(ContextCompat.getDrawable(context, res))
}

fun ImageView.getLoadImage(): String? {
    return null
}

fun ImageView.setLoadImage(value: String?) {
    val source = value?.toUriOrNull
    setImageURI(source)
    // A null value clears the image and marks the view GONE.
    isVisible = source != null
}

fun ImageView.startRotationAnimation() {
    val rotateAnimation = RotateAnimation(
        /* fromDegrees = */ 0f,
        /* toDegrees = */ 360f,
        /* pivotXType = */ RotateAnimation.RELATIVE_TO_SELF,
        /* pivotXValue = */ 0.5f,
        /* pivotYType = */ RotateAnimation.RELATIVE_TO_SELF,
        /* pivotYValue = */ 0.5f
    )

    // fillAfter keeps the last frame; at 1000 ms per turn, repeated without end and with a linear
    // interpolator, the view spins one full turn per second at constant speed until the animation
    // is cleared.
    rotateAnimation.fillAfter = true
    rotateAnimation.duration = 1000

    rotateAnimation.repeatCount = Animation.INFINITE

    rotateAnimation.interpolator = LinearInterpolator()

    startAnimation(rotateAnimation)
}

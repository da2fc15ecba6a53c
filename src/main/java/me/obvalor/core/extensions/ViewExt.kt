/*
 * View helpers for logged clicks, outline clipping, recursive child lookup by class or id, and
 * slide animations.
 */
package me.obvalor.core.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.view.children
import me.obvalor.core.HideDirection
import me.obvalor.core.hide
import kotlin.reflect.KClass

fun View.onClick(action: () -> Unit) {
    setOnClickListener {
        action()
        // The event is logged after the action, using the TextView's text or else the
        // contentDescription.
        logClickEvent((this as? TextView)?.text ?: contentDescription)
    }
}

fun View.clip(background: Int): View {
    setBackgroundResource(background)
    clipToOutline = true
    return this
}

/**
 * Only the exact runtime class matches, not subclasses; direct children are checked before
 * recursing depth-first into each child.
 */
fun <T : View> View.findFirstChild(clazz: KClass<T>): T? {
    if (this is ViewGroup) {
        children.firstOrNull { it::class == clazz }?.let {
            @Suppress("UNCHECKED_CAST")
            return it as T
        }
        for (child in children) {
            val v = child.findFirstChild(clazz)
            if (v != null) {
                return v
            }
        }
    }
    return null
}

/**
 * The view itself is checked first, then children from last to first, so the match found belongs
 * to the last matching branch.
 */
fun <T> View?.findViewByIdLast(@IdRes idRes: Int): T? {
    if (this == null) return null

    if (this.id == idRes) {
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    if (this is ViewGroup) {
        for (i in this.childCount - 1 downTo 0) {
            val foundView = children.elementAt(i).findViewByIdLast<T>(idRes)
            if (foundView != null) {
                return foundView
            }
        }
    }

    return null
}

fun View.showWithSlide(direction: HideDirection) {
    if (direction == HideDirection.HORIZONTAL) {
        // The horizontal case only changes translation: show moves left by the full width, and
        // hide returns it to 0.
        this.animate().translationX(-this.width.toFloat()).setDuration(250).start()
    } else {
        this.visibility = View.VISIBLE
        this.animate().translationY(0f).setDuration(250).start()
    }
}

fun View.hideWithSlide(direction: HideDirection) {
    if (direction == HideDirection.HORIZONTAL) {
        this.animate().translationX(0f).setDuration(250).start()
    } else {
        // The vertical hide slides down by the view's height and hides it only when the animation
        // ends.
        this.animate().translationY(this.height.toFloat()).withEndAction {
            this.hide()
        }.start()
    }
}

/*
 * A NestedScrollView that hides the soft keyboard when the view itself or one of its direct
 * children is clicked, and also hooks keyboard hiding to scrolling. Child click handlers are bound
 * only once. If the view is already laid out they are bound straight away; otherwise they are
 * bound on the first layout change, and that listener then removes itself. The three nested
 * classes are identical click actions, and each one calls hideKeyboard on this scroll view.
 */
package me.obvalor.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hideKeyboard
import me.obvalor.core.hideKeyboardOnScroll

class NoKeyboardScrollView(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    init {
        // The scroll view's own click handler is set before any child handlers are bound.
        onClick(HideKeyboardOnClick(this))
        // Children are only known after layout; bind their clicks now or after the next layout pass
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            children.forEach {
                it.onClick(HideKeyboardOnChildClick(this))
            }
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first stops later layout passes from binding the
                    // children again. As a result, children added after this layout get no
                    // handler.
                    view.removeOnLayoutChangeListener(this)
                    this@NoKeyboardScrollView.children.forEach {
                        it.onClick(HideKeyboardOnLayoutChildClick(this@NoKeyboardScrollView))
                    }
                }
            })
        }
        // This call runs whichever branch bound the children.
        hideKeyboardOnScroll()
    }

    private class HideKeyboardOnLayoutChildClick(private val view: NoKeyboardScrollView) : () -> Unit {
        override fun invoke() {
            view.hideKeyboard()
        }
    }

    private class HideKeyboardOnChildClick(private val view: NoKeyboardScrollView) : () -> Unit {
        override fun invoke() {
            view.hideKeyboard()
        }
    }

    private class HideKeyboardOnClick(private val view: NoKeyboardScrollView) : () -> Unit {
        override fun invoke() {
            view.hideKeyboard()
        }
    }
}

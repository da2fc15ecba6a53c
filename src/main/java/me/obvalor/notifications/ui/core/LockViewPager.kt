/*
 * A ViewPager whose swiping can be turned off at runtime; while the flag is false, touch events
 * never reach the superclass, so a drag cannot change the page.
 */
package me.obvalor.notifications.ui.core

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockViewPager : ViewPager {
    /**
     * Starts as true, so the pager swipes normally until setPagingEnabled(false) is called.
     */
    private var pagingEnabled = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // The && short-circuits, so when paging is disabled the superclass never sees the
            // event.
            this.pagingEnabled && super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            // A failing intercept falls back to the paging flag
            this.pagingEnabled
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return this.pagingEnabled && super.onTouchEvent(ev)
    }

    fun setPagingEnabled(pagingEnabled: Boolean) {
        this.pagingEnabled = pagingEnabled
    }
}

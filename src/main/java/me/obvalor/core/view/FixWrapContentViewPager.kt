/*
 * Makes a pager wrap its height to its tallest child and lets paging be turned off through
 * pagingEnabled, in which case touches are neither intercepted nor handled.
 */
package me.obvalor.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

class FixWrapContentViewPager
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var pagingEnabled: Boolean = true

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return try {
            if (pagingEnabled) {
                super.onInterceptTouchEvent(event)
            } else {
                false
            }
        } catch (exception: Exception) {
            // A failure inside the base interception is swallowed and answered with the paging
            // flag.
            pagingEnabled
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            if (h > height) height = h
        }

        // For example, children 120 and 300 px tall give EXACTLY 300; with no children or only
        // zero heights, the spec 0 equals UNSPECIFIED with size 0.
        val customHeightMeasureSpec = when (height) {
            0   -> 0
            else -> View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, customHeightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return pagingEnabled && super.onTouchEvent(event)
    }
}

/*
 * A ViewPager that sets its height to its tallest child and ignores swipes while pagingEnabled is
 * false.
 */
package me.obvalor.card.ui.sendPayment

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class WrapContentViewPager : ViewPager {
    private var pagingEnabled = true // Enable or disable paging
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // Exceptions from the base class's interception are logged and swallowed, and
            // pagingEnabled is returned in their place.
            pagingEnabled && super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            Log.e("EEEEE",e.toString())
            pagingEnabled
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var measureSpec = 0
        var maxChildHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Each child is measured with an unspecified height to get its natural height;
            // children of 120 and 300 px give 300.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h: Int = child.measuredHeight
            if (h > maxChildHeight) maxChildHeight = h
        }
        // The tallest height becomes an EXACTLY spec that replaces the parent's height spec. With
        // no children, or all heights zero, spec 0 is passed, which means UNSPECIFIED with size 0.
        measureSpec = if (maxChildHeight != 0) MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY) else measureSpec
        super.onMeasure(widthMeasureSpec, measureSpec)
    }
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false while paging is disabled leaves the touch unconsumed.
        return pagingEnabled && super.onTouchEvent(ev)
    }
}

package me.obvalor.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that follows only swipes in the allowed direction: LEFT lets the finger move left (to
 * the next page), RIGHT lets it move right (to the previous page).
 */
class BlockSwipeToAnyViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    var allowedSwipeDirection: SwipeDirection = SwipeDirection.ALL

    private var initialX = 0f

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        isSwipeAllowed(event) && super.onInterceptTouchEvent(event)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean =
        isSwipeAllowed(event) && super.onTouchEvent(event)

    private fun isSwipeAllowed(event: MotionEvent): Boolean {
        if (allowedSwipeDirection == SwipeDirection.ALL) return true
        if (event.action == MotionEvent.ACTION_DOWN) {
            initialX = event.x
            return true
        }
        if (event.action == MotionEvent.ACTION_MOVE) {
            val diffX = event.x - initialX
            if (diffX > 0 && allowedSwipeDirection == SwipeDirection.LEFT) return false
            if (diffX < 0 && allowedSwipeDirection == SwipeDirection.RIGHT) return false
        }
        return true
    }

    enum class SwipeDirection {
        ALL, LEFT, RIGHT
    }
}

/*
 * Adds a listener that forwards only the selected page position; scroll callbacks are ignored, and
 * each call adds another listener.
 */
package me.obvalor.core.extensions

import androidx.viewpager.widget.ViewPager

fun ViewPager.pageChangeListener(block: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

        override fun onPageSelected(position: Int) = block(position)

        override fun onPageScrollStateChanged(p0: Int) {}
    })
}

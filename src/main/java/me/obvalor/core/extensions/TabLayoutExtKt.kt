/*
 * Registers a tab listener that passes the selected tab's position to onSelected; a null tab is
 * skipped, and unselect and reselect do nothing.
 */
package me.obvalor.core.extensions

import com.google.android.material.tabs.TabLayout

fun TabLayout.addOnSelect(onSelected: (position: Int) -> Unit) {

    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(it: TabLayout.Tab?) {
            onSelected(it?.position ?: return)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    })
}

/*
 * Supplies one notification list page per DynamicLabel. Each page's fragment gets the label's
 * value as its NOTIFICATION_TYPE argument, and its tab shows the label text. Until setLabels is
 * called, the adapter reports zero pages.
 */
package me.obvalor.notifications.ui.core

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import me.obvalor.core.NOTIFICATION_TYPE
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.notifications.ui.notificationList.NotificationListFragment

// Behavior 1: only the current fragment is resumed
class NotificationsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
    private var labels : List<DynamicLabel>? = null

    /**
     * Returns null when labels are unset; a position outside the list throws.
     */
    fun getValueAt(position: Int) = labels?.get(position)?.value

    fun setLabels(labels : List<DynamicLabel>?) {
        this.labels = labels
        // Tells the pager that the page set changed, so the page count and tab titles are
        // refreshed.
        notifyDataSetChanged()
    }

    override fun getCount() = labels?.size ?: 0

    override fun getItem(position: Int): NotificationListFragment {
        return NotificationListFragment().apply {
            arguments = bundleOf(NOTIFICATION_TYPE to labels?.get(position)?.value)
        }
    }

    override fun getPageTitle(position: Int): String? {
        return labels?.get(position)?.label
    }

}

/*
 * Feeds a ViewPager from a list of ContactInputFragment instances and uses each fragment's
 * tabTitle as its page title. Only the fragment on the current page is resumed. Pages are supplied
 * through addFragments, which appends them and tells the pager the data changed.
 */
package me.obvalor.card.ui.sendPayment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class PaymentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<ContactInputFragment>()

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return fragments[position].tabTitle
    }

    // Replaces the stored fragment with the instance the pager passes in when they differ
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (fragments[position] != obj) {
            fragments[position] = obj as ContactInputFragment
        }
        super.setPrimaryItem(container, position, obj)
    }

    /**
     * Appends after any pages already held rather than replacing them. notifyDataSetChanged makes
     * the pager read getCount again.
     */
    fun addFragments(fragments: ArrayList<ContactInputFragment>) {
        this.fragments.addAll(fragments)
        notifyDataSetChanged()
    }
}

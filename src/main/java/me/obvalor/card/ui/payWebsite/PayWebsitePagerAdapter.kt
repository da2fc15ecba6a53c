/*
 * Supplies the pages of the website payment pager: position 0 is the code entry page and every
 * other position is a payment form, with the count fixed by the caller.
 */
package me.obvalor.card.ui.payWebsite

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import me.obvalor.card.ui.payWebsite.codeEntry.CodeEntryFragment
import me.obvalor.card.ui.payWebsite.codeEntry.PaymentFormFragment

/**
 * With this behavior only the visible page reaches the resumed state; the others stop at started.
 */
class PayWebsitePagerAdapter(context: Context, fragmentManager: FragmentManager, private val tabsCount: Int) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = tabsCount

    override fun getItem(position: Int): Fragment =
            when (position) {
                0 -> CodeEntryFragment()
                else -> PaymentFormFragment()
            }
}

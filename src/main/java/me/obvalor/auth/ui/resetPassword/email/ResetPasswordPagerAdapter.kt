/*
 * Supplies the pages of the reset-password pager: position 0 is the email fragment, 1 is the phone
 * fragment, and any other position falls back to the email fragment. Only the current page is
 * resumed.
 */
package me.obvalor.auth.ui.resetPassword.email

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ResetPasswordPagerAdapter(
    context: Context,
    manager: FragmentManager,
    fragmentsCount: Int
) : FragmentStatePagerAdapter(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val totalTabs = fragmentsCount
    /**
     * A new fragment is built for each call. The state adapter restores saved state for that
     * position.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ResetPasswordEmailFragment()
            1 -> PhoneNumberFragment()
            else -> ResetPasswordEmailFragment()
        }
    }

    /**
     * A count above 2 adds extra pages that all show the email fragment.
     */
    override fun getCount() = totalTabs


}

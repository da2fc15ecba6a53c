/*
 * Supplies the login pager with one input page per tab. The page count is passed in, taken from
 * the tab row, and each position maps to a fresh fragment. Only the visible page reaches the
 * resumed state.
 */
package me.obvalor.auth.ui.login

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import me.obvalor.auth.ui.login.inputs.EmailLoginFragment
import me.obvalor.auth.ui.login.inputs.PhoneLoginFragment
import me.obvalor.auth.ui.login.inputs.UsernameLoginFragment

class LoginTabsAdapter(
    context: Context,
    manager: FragmentManager,
    private val tabCount: Int,
) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return tabCount
    }

    /**
     * Positions 0, 1 and 2 give username, phone and email; any higher index also gives the email
     * page.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> UsernameLoginFragment()
        1 -> PhoneLoginFragment()
        2 -> EmailLoginFragment()
        else -> EmailLoginFragment()
    }
}

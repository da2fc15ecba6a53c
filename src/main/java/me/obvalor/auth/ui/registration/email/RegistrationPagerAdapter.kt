/*
 * Supplies a fixed number of registration pages to a view pager and builds a new fragment for each
 * position; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
 * state.
 */
package me.obvalor.auth.ui.registration.email

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class RegistrationPagerAdapter(
    context: Context,
    manager: FragmentManager,
    private val pageCount: Int,
) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment {
        // Any position past 1 falls back to the email page.
        return when (position) {
            0 -> RegistrationEmailFragment()
            1 -> PhoneNumberFragment()
            else -> RegistrationEmailFragment()
        }

    }


}

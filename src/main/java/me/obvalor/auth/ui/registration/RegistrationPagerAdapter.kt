/*
 * Supplies the registration step fragments by position: 0 sign-up, 1 verification, 2 set password.
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state.
 */
package me.obvalor.auth.ui.registration

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import me.obvalor.auth.ui.registration.email.SetPasswordFragment
import me.obvalor.auth.ui.registration.email.RegistrationFragment as SignUpFragment
import me.obvalor.auth.ui.registration.email.VerificationFragment as VerifyFragment

/**
 * fragmentsCount goes to getCount. RegistrationFragment checks for
 * pages 0 to 2, so it expects 3.
 */
class RegistrationPagerAdapter(
    context: Context,
    manager: FragmentManager,
    private val fragmentsCount: Int
) : FragmentPagerAdapter(
    manager,
    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    override fun getCount(): Int {
        return fragmentsCount
    }

    /**
     * Called only for positions whose fragment the manager does not hold yet; any position outside
     * 0..2 gets a new sign-up fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                SignUpFragment()
            }
            1 -> {
                VerifyFragment()
            }
            2 -> {
                SetPasswordFragment()
            }
            else -> {
                SignUpFragment()
            }
        }
    }
}

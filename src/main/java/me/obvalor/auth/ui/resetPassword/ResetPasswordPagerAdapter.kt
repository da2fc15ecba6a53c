/*
 * Supplies the reset pager's pages. The count is fixed by the constructor, and positions 0, 1 and
 * 2 map to contact type, code entry and set password. Any other position falls back to
 * ContactTypeFragment. The resume-only-current behaviour keeps only the visible page resumed.
 */
package me.obvalor.auth.ui.resetPassword

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import me.obvalor.auth.ui.resetPassword.email.CodeEntryFragment
import me.obvalor.auth.ui.resetPassword.email.ContactTypeFragment
import me.obvalor.auth.ui.resetPassword.email.SetPasswordFragment

class ResetPasswordPagerAdapter(
  context: Context, manager: FragmentManager, private var fragmentsCount: Int
) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  override fun getCount(): Int {
    return fragmentsCount
  }

  override fun getItem(position: Int): Fragment {
    return when (position) {
      0 -> ContactTypeFragment()
      1 -> CodeEntryFragment()
      2 -> SetPasswordFragment()
      else -> ContactTypeFragment()
    }
  }
}

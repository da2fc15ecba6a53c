/*
 * Builds a sign-up screen where a tab strip picks between email and phone-number pages shown in a
 * swiping pager, with a terms-of-use checkbox and links. Tabs and pager stay in step both ways:
 * selecting a tab moves the pager, and swiping moves the tab indicator. Every user action is
 * forwarded to the shared registration view model. Visible texts come from label keys.
 */
package me.obvalor.auth.ui.registration.email

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import me.obvalor.R
import me.obvalor.auth.ui.registration.RegistrationViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.extensions.addOnSelect
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber
import kotlin.math.roundToInt

class RegistrationFragment : BaseFragment(R.layout.fragmentRegistration) {

    // Shared with the parent fragment, falling back to this fragment's own store
    override val viewModel: RegistrationViewModel by sharedViewModel(owner = { ViewModelOwner.from(parentFragment ?: this) })

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    private var pagerAdapter: RegistrationPagerAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // setupTabs must run first because the pager adapter takes its page count from
        // tabLayout.tabCount; in the other order that count would fall back to 0.
        setupTabs()
        setupViewPager()

        // The "read" text and the terms link both open the same terms-of-use screen.
        requireView().findViewById<TextView>(R.id.read).onClick {
            viewModel.openTermsOfUse()
        }

        requireView().findViewById<TextView>(R.id.terms_of_use).onClick {
            viewModel.openTermsOfUse()
        }

        requireView().findViewById<CheckBox>(R.id.termsCheckbox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setTermsAccepted(isChecked)
            Timber.e("Check: clicked check $isChecked")
        }

        // Runs after setup so label texts replace the layout's tab titles; getTabAt returns null
        // for a missing tab, which skips it.
        setLabels()
    }

    private fun setLabels() {

        requireView().findViewById<TextView>(R.id.sign_up_label).setText("auth.signup.title".getLabel)
        requireView().findViewById<TextView>(R.id.terms_of_use).setText("fields.terms-of-service".getLabel)

        requireView().findViewById<TabLayout>(R.id.tabs).let {
            it.getTabAt(0)?.setText("fields.email".getLabel)
            it.getTabAt(1)?.setText("fields.phonenumber".getLabel)
        }
    }

    private fun setupTabs() {
        tabLayout = requireView().findViewById<TabLayout>(R.id.tabs)?.also {
            // viewPager is read when a tab is selected, not when the listener is added, so its
            // later assignment in setupViewPager is picked up.
            it.addOnSelect { tabNo ->
                viewPager?.currentItem = tabNo
            }
        }
    }

    private fun setupViewPager() {
        viewPager = requireView().findViewById(R.id.pager)

        pagerAdapter =
            RegistrationPagerAdapter(requireContext(), childFragmentManager, tabLayout?.tabCount ?: 0)

        viewPager?.apply {
            addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            adapter = pagerAdapter
            // The dimension is converted to whole pixels, e.g. 12.6 becomes 13.
            pageMargin = resources.getDimension(R.dimen.imageIcon).roundToInt()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

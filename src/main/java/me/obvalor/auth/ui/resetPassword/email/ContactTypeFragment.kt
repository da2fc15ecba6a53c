/*
 * Runs the first reset-password screen: a TabLayout with email and phone-number tabs over a
 * ViewPager whose adapter builds one child page per tab. Selecting a tab moves the pager, and
 * swiping the pager moves the tab selection. onActivityCreated must look up both views before
 * setupTabs and setupViewPager, because both use !! on those fields. Back on this screen calls
 * exit on the view model.
 */
package me.obvalor.auth.ui.resetPassword.email

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.activity.addCallback
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import me.obvalor.R
import me.obvalor.auth.ui.resetPassword.ResetPasswordViewModel
import me.obvalor.core.BaseFragment
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hideKeyboard
import me.obvalor.core.labelManager.getLabel
import kotlin.math.roundToInt

class ContactTypeFragment : BaseFragment(R.layout.fragment_contact_type) {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var adapter: ResetPasswordPagerAdapter? = null
    /**
     * Resolved against the grandparent fragment's store, two levels up, not the parent's store.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE, TabsViewModelInitializer(this, null, null, this))

    override val viewModel: ResetPasswordViewModel
        get() = viewModelLazy.value as ResetPasswordViewModel

    private fun setLabels() {
        requireView().findViewById<TextView>(R.id.reset_password).text = "auth.forgot.title".getLabel
        // Tab indexes 0 and 1 come from the layout. If a tab is missing, getTabAt returns null and
        // the label is skipped.
        tabLayout?.getTabAt(0)?.text = "fields.email".getLabel
        tabLayout?.getTabAt(1)?.text = "fields.phonenumber".getLabel
    }

    private fun setupTabs() {
        // This handles only tab-to-page. The page-to-tab direction is added in setupViewPager.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewPager!!.currentItem = tab!!.position
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    private fun setupViewPager() {

        // The page count is the layout's tab count, so tabs and pages stay equal in number.
        adapter = ResetPasswordPagerAdapter(
            requireContext(),
            childFragmentManager,
            tabLayout!!.tabCount
        )
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager!!.adapter = adapter
        // getDimension returns pixels as a float, which is rounded to the nearest int. For
        // example, 12.6 becomes 13.
        viewPager!!.pageMargin =
            resources.getDimension(R.dimen.page_margin).roundToInt()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A tap on the root view hides the soft keyboard.
        view?.onClick {
            view?.hideKeyboard()
        }
        // These lookups must come first. If an id is missing, the !! in the setup calls throws.
        tabLayout = view?.findViewById(R.id.tab_layout)
        viewPager = view?.findViewById(R.id.view_pager)
        setupTabs()
        setupViewPager()
        setLabels()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.exit()
        }
    }

}

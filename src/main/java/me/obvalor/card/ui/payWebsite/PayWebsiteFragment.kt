/*
 * Runs the pay-by-website screen: a tab strip and a view pager that follow each other. The pager's
 * pages come from PayWebsitePagerAdapter and share this fragment's PayWebsiteViewModel. Setup runs
 * once the activity is created, in a fixed order: tabs first, then the pager sized from the tab
 * count, then the tab texts.
 */
package me.obvalor.card.ui.payWebsite

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlin.math.roundToInt
import me.obvalor.app.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.extensions.addOnSelect
import me.obvalor.core.labelManager.getLabel
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class PayWebsiteFragment : BaseFragment(R.layout.fragment_pay_website) {

    override val viewModel: PayWebsiteViewModel by viewModel()

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: PayWebsitePagerAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("main-screen.button-website".getLabel)

        setupTabLayout()
        setupViewPager()
        setTabLabels()
    }

    class PayWebsiteFragmentFactory : SupportAppScreen() {
        override fun getFragment(): PayWebsiteFragment = PayWebsiteFragment()
    }

    private fun setupTabLayout() {
        tabLayout = requireView().findViewById(R.id.tab_layout)

        // The listener reads viewPager only when a tab is picked, so it sees the pager that
        // setupViewPager assigns later.
        tabLayout?.addOnSelect {
            viewPager?.setCurrentItem(it)
            viewModel.onTabSelected(it)
        }
    }

    private fun setupViewPager() {
        viewPager = requireView().findViewById(R.id.view_pager)

        // The page count is taken from the tabs already in the layout, which is why setupTabLayout
        // must run first; if no tab layout is found, the count falls back to zero.
        pagerAdapter = PayWebsitePagerAdapter(requireContext(), childFragmentManager, tabLayout?.tabCount ?: 0)

        // Swiping the pager moves the tab indicator, which pairs with the tab listener to keep
        // both views in step.
        viewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager?.adapter = pagerAdapter
        viewPager?.pageMargin = resources.getDimension(R.dimen.pager_margin).roundToInt()
    }

    private fun setTabLabels() {
        requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
            getTabAt(0)?.text = "website.order-number".getLabel
            getTabAt(1)?.text = "website.code".getLabel
        }
    }
}

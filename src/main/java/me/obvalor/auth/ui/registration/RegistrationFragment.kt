/*
 * Hosts the three-step registration flow in a swipe-restricted ViewPager and changes the submit
 * button label and the login line for each page. The next button tells the view model which action
 * to run, based on the current page and the selected tab. The pager moves forward only when the
 * view model sends a clear-code event. The view model's loading state shows or hides the shared
 * loading dialog. setupViewPager must run first, because the observers and click handlers all read
 * the viewPager field it fills.
 */
package me.obvalor.auth.ui.registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.make.dots.dotsindicator.DotsIndicator
import kotlin.math.roundToInt
import me.obvalor.R
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.pageChangeListener
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.view.BlockSwipeToAnyViewPager
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RegistrationFragment : BaseFragment(R.layout.fragment_registration) {
    override val viewModel: RegistrationViewModel by viewModel()

    /**
     * Set in setupViewPager; every use below goes through safe calls, so a null pager turns those
     * calls into no-ops.
     */
    private var viewPager: ViewPager? = null

    // Updates the login line, swipe direction and button label for the selected step
    private val pageChangeListener = { number: Int ->
        when (number) {
            0 -> {
                requireView().findViewById<LinearLayout>(R.id.loginLine).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.next_btn).text =
                    "auth.signup.submit".getLabel
            }
            1 -> {
                requireView().findViewById<LinearLayout>(R.id.loginLine).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.next_btn).text =
                    "auth.verify.submit".getLabel
            }
            // Page 2 hides the login line and allows only RIGHT swipes; no branch sets LEFT again,
            // so the RIGHT limit stays after leaving page 2.
            2 -> {
                requireView().findViewById<LinearLayout>(R.id.loginLine).visibility =
                    View.INVISIBLE
                requireView().findViewById<BlockSwipeToAnyViewPager>(
                    R.id.view_pager
                ).allowedSwipeDirection = BlockSwipeToAnyViewPager.SwipeDirection.RIGHT
                requireView().findViewById<Button>(R.id.next_btn).text =
                    "auth.setpassword.submit".getLabel
            }
            else -> {
                // Any page outside 0..2 gets the same look as page 0.
                requireView().findViewById<LinearLayout>(R.id.loginLine).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.next_btn).text =
                    "auth.signup.submit".getLabel
            }
        }

        if (number == 2) {
            requireView().findViewById<BlockSwipeToAnyViewPager>(R.id.view_pager)
                .allowedSwipeDirection = BlockSwipeToAnyViewPager.SwipeDirection.RIGHT
        }
    }
    /**
     * Stays null until a next-button click on page 0 looks it up from the pager's first child.
     */
    private var tabLayout: TabLayout? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupViewPager()

        // LOADING shows the dialog, and both DATA and ERROR dismiss it; any other state leaves it
        // as it is.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                State.LOADING -> {
                    loadingDialog.show()
                }
                State.DATA -> {
                    loadingDialog.dismiss()
                }
                State.ERROR -> {
                    loadingDialog.dismiss()
                }
                else -> {
                }
            }
        })

        // A clear-code event moves the pager forward one step. This is the only place in this
        // class that advances pages.
        // A value already held before this view observes was handled by an earlier view.
        var skipRetainedClearCode = viewModel.getClearCodeEvent().value != null
        viewModel.getClearCodeEvent().observe(viewLifecycleOwner, Observer {
            if (skipRetainedClearCode) {
                skipRetainedClearCode = false
            } else {
                goToNextPage(viewPager)
            }
        })

        requireView().findViewById<Button>(R.id.next_btn).onClick {
            // The button never moves the pager; it only passes the current step's action to the
            // view model, and a null pager matches no branch.
            when (viewPager?.currentItem) {
                0 -> {
                    // getChildAt(0) is the pager's first child view, which is expected to contain
                    // R.id.tabs; a tab position other than 0 or 1 sends nothing.
                    tabLayout =
                        viewPager?.getChildAt(0)?.findViewById(R.id.tabs)
                    when (tabLayout?.selectedTabPosition) {
                        0 -> {
                            viewModel.setAuthEventsType(AuthEventsTypes.TAB_EMAIL)
                        }
                        1 -> {
                            viewModel.setAuthEventsType(AuthEventsTypes.TAB_SMS)
                        }
                    }
                }
                1 -> {
                    viewModel.enableResend()
                }
                2 -> {
                    viewModel.setAuthEventsType(
                        AuthEventsTypes.PAGE_SET_PASSWORD
                    )
                }
            }
        }

        requireView().findViewById<TextView>(R.id.log_in).onClick {
            viewModel.openLogin()
        }

        applyLabels()
    }

    /**
     * Example: from page 1 the target is 2, which is set; from page 2 the target is 3, which is
     * not below 3, so the pager stays on the last page.
     */
    private fun goToNextPage(pager: ViewPager?) {
        val currentItem = (pager?.currentItem ?: 0) + 1
        if (currentItem < 3) {
            pager?.currentItem = currentItem
        }
    }

    /**
     * The button gets the sign-up label to match page 0; the tab texts are set only if a click has
     * already found tabLayout.
     */
    private fun applyLabels() {
        requireView().findViewById<Button>(R.id.next_btn).text =
            "auth.signup.submit".getLabel
        requireView().findViewById<TextView>(R.id.i_have_an_account).text =
            "auth.login.link-question".getLabel
        requireView().findViewById<TextView>(R.id.log_in).text =
            "auth.login.link".getLabel
        tabLayout?.getTabAt(0)?.text = "fields.email".getLabel
        tabLayout?.getTabAt(1)?.text = "fields.phonenumber".getLabel
    }

    private fun setupViewPager() {
        viewPager = view?.findViewById(R.id.view_pager)
        viewPager?.pageMargin = resources.getDimension(R.dimen.view_pager_margin).roundToInt()
        val emailOrPhone = viewModel.getEmailOrPhone().value
        // Three pages matches the cap in goToNextPage and the 0..2 branches above.
        viewPager?.adapter = RegistrationPagerAdapter(requireContext(), childFragmentManager, 3)
        // A limit of 3 is more than the two neighbours any page can have, so all three step
        // fragments stay created.
        viewPager?.offscreenPageLimit = 3
        // At the start only LEFT swipes are allowed; reaching page 2 switches this to RIGHT.
        requireView().findViewById<BlockSwipeToAnyViewPager>(R.id.view_pager)
            .allowedSwipeDirection = BlockSwipeToAnyViewPager.SwipeDirection.LEFT
        requireView().findViewById<DotsIndicator>(R.id.dots_indicator).apply {
            viewPager?.let { viewPager ->
                this.setViewPager(viewPager)
            }
        }
        viewPager?.pageChangeListener(pageChangeListener)
    }

    /**
     * Cicerone screen that creates this fragment with an empty arguments bundle.
     */
    class RegistrationFragmentFactory : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return RegistrationFragment().apply {
                arguments = bundleOf()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

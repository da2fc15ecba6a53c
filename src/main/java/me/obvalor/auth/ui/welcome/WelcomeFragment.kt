/*
 * Runs a four-page intro carousel that ends on the login screen. A ViewPager shows pages from
 * IntroPagerAdapter, which inflates each layout and fills its paragraph with a label, and a dots
 * indicator follows the pager. As the page changes, the Next text and the Skip visibility are
 * swapped. Skip, and Next on the last page, both ask the view model to replace this screen with
 * login. layoutIds and the label list must stay the same length and in the same order.
 */
package me.obvalor.auth.ui.welcome

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.make.dots.dotsindicator.DotsIndicator
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.extensions.inflate
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.pageChangeListener
import me.obvalor.core.labelManager.getLabel
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class WelcomeFragment : BaseFragment(R.layout.fragment_welcome) {

    /**
     * List order is page order; indexes 0 to 3 must match the paragraph ids handled in bindLabel.
     */
    private val layoutIds = listOf(
        R.layout.view_intro1,
        R.layout.view_intro2,
        R.layout.view_intro3,
        R.layout.view_intro4
    )

    override val viewModel: WelcomeViewModel by viewModel()

    /**
     * Returns the 1-based page number, so item 0 gives 1, and the result doubles as the index of
     * the following page.
     */
    private fun currentPage(): Int {
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        return viewPager.currentItem + 1
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Page adapter
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = IntroPagerAdapter(
            layouts = layoutIds,
            labels = buildList {
                add("intro.screen-1".getLabel)
                add("intro.screen-2".getLabel)
                add("intro.screen-3".getLabel)
                add("intro.screen-4".getLabel)
            }
        )
        // A limit equal to the page count keeps every page alive instead of re-inflating it while
        // swiping.
        viewPager.offscreenPageLimit = layoutIds.size

        viewPager.pageChangeListener(pageListener)

        // Page indicator
        val indicator = requireView().findViewById<DotsIndicator>(R.id.pageIndicator)
        indicator.setViewPager(viewPager)

        // Skip the intro
        requireView().findViewById<TextView>(R.id.skip).onClick {
            viewModel.openLogin()
        }

        // Next page, or leave the intro from the last one
        requireView().findViewById<TextView>(R.id.next).onClick {
            // On item 1 of 4, page is 2 and item 2 is shown; on item 3, page equals the size and
            // login opens.
            val page = currentPage()
            if (page < layoutIds.size) {
                val vp = requireView().findViewById<ViewPager>(R.id.viewPager)
                vp.currentItem = page
            } else {
                viewModel.openLogin()
            }
        }

        // Sets the first-page texts, the same ones the listener's non-last branch uses.
        initLabels()
    }

    /**
     * Receives the 0-based selected position; the last page gets the gotit label and a hidden
     * Skip, and any other page restores both, so swiping back undoes it.
     */
    private val pageListener: (position: Int) -> Unit = {
        if (it == layoutIds.size - 1) {
            val next = requireView().findViewById<TextView>(R.id.next)
            next.text = "actions.gotit".getLabel
            val skip = requireView().findViewById<TextView>(R.id.skip)
            skip.visibility = View.GONE
        } else {
            val next = requireView().findViewById<TextView>(R.id.next)
            next.text = "actions.go_next".getLabel
            val skip = requireView().findViewById<TextView>(R.id.skip)
            skip.visibility = View.VISIBLE
        }
    }

    private fun initLabels() {
        requireView().findViewById<TextView>(R.id.next).text =
            "actions.go_next".getLabel
        requireView().findViewById<TextView>(R.id.skip).text =
            "actions.do_skip".getLabel
    }

    /**
     * The view itself is the key object returned by instantiateItem and matched in
     * isViewFromObject.
     */
    class IntroPagerAdapter(
        private val layouts: List<Int>,
        private val labels: List<String>
    ) : PagerAdapter() {

        override fun getCount(): Int = layouts.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // labels[position] needs labels to be at least as long as layouts.
            val view = container.inflate(layouts[position])
            view.bindLabel(position, labels[position])
            (container as ViewPager).addView(view, 0)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Removes the view added in instantiateItem when the pager drops a page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        /**
         * Positions above 3 match no branch and stay unlabeled; a null view or a missing id is
         * skipped.
         */
        private fun View?.bindLabel(position: Int, label: String) {
            when (position) {
                0 -> this?.findViewById<TextView?>(R.id.tvParagraph1)?.text = label
                1 -> this?.findViewById<TextView?>(R.id.tvParagraph2)?.text = label
                2 -> this?.findViewById<TextView?>(R.id.tvParagraph3)?.text = label
                3 -> this?.findViewById<TextView?>(R.id.tvParagraph4)?.text = label
            }
        }
    }

    /**
     * Gives the navigator a fresh fragment with an empty arguments bundle.
     */
    class WelcomeFragmentFactory : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return WelcomeFragment().apply { arguments = bundleOf() }
        }
    }
}

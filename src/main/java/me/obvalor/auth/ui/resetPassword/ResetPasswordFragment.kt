/*
 * Runs a three-page password reset flow in a pager whose swipe direction is limited, and drives
 * page changes from the view model's LiveData. A single next button changes its action with the
 * current page. On page 0 it sends an email or SMS event based on the selected tab, on page 1 it
 * calls enableResend, and on page 2 it sends the set-password event. unitSignal moves the pager
 * forward and previousPageLiveData moves it back. Each page selection updates the button label and
 * the login line. setupViewPager must run before the observers and click handlers, because they
 * dereference viewPager with !!.
 */
package me.obvalor.auth.ui.resetPassword

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.make.dots.dotsindicator.DotsIndicator
import me.obvalor.R
import me.obvalor.core.AuthEventsTypes
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.view.BlockSwipeToAnyViewPager
import kotlin.math.roundToInt
import ru.terrakok.cicerone.android.support.SupportAppScreen

class ResetPasswordFragment : BaseFragment(R.layout.fragment_reset_password) {

  /**
   * Resolved through Koin on first access; NONE skips locking, so the property must only be read
   * from one thread.
   */
  override val viewModel: ResetPasswordViewModel by lazy(
    LazyThreadSafetyMode.NONE,
    ResetPasswordViewModelInitializer(this)
  )
  /**
   * Assigned in setupViewPager; later code uses it with !!, so it must not run before that call.
   */
  private var viewPager: ViewPager? = null
  /**
   * Null until the next button is first pressed on page 0, so until then the tab-title calls in
   * setLabels do nothing.
   */
  private var tabLayout: TabLayout? = null


  /**
   * Never passes the last of the three pages: at index 2, nextIndex is 3 and the page stays put.
   */
  private fun showNextPage(viewPager: ViewPager) {
    val nextIndex: Int = viewPager.currentItem + 1
    with(viewPager) {
      if (nextIndex < 3) {
        currentItem = nextIndex
      }
    }
  }

  /**
   * The tab titles are set only if tabLayout has already been found; otherwise only the button and
   * links get text.
   */
  private fun setLabels() {
    requireView().findViewById<Button>(R.id.next_btn)
      .text =
      "auth.verify.submit".getLabel
    requireView().findViewById<TextView>(R.id.i_have_an_account)
      .text =
      "auth.login.link-question".getLabel
    requireView().findViewById<TextView>(R.id.log_in)
      .text =
      "auth.login.link".getLabel

    tabLayout?.getTabAt(0)
      ?.setText("fields.email".getLabel)
    tabLayout?.getTabAt(1)
      ?.setText("fields.phonenumber".getLabel)


  }

  private fun setupViewPager() {
    viewPager = view?.findViewById(R.id.view_pager_reset)

    // The page count of 3 here must match the limit in showNextPage and the three cases in
    // getItem.
    viewPager!!.adapter = ResetPasswordPagerAdapter(
      requireContext(), childFragmentManager,
      3
    )

    // A limit of 3 keeps the views of all three pages attached while moving between them.
    viewPager!!.offscreenPageLimit = 3

    // Only forward swipes are allowed until the last page is reached
    requireView().findViewById<BlockSwipeToAnyViewPager>(R.id.view_pager_reset)!!
      .allowedSwipeDirection = BlockSwipeToAnyViewPager.SwipeDirection.LEFT


    // The same view as viewPager, looked up again as the subclass so its page margin can be set.
    requireView().findViewById<BlockSwipeToAnyViewPager>(R.id.view_pager_reset)!!
      .setPageMargin(resources.getDimension(R.dimen.page_margin).roundToInt())


    requireView().findViewById<DotsIndicator>(R.id.dots_indicator)!!
      .setViewPager(viewPager!!)

    viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
      override fun onPageScrollStateChanged(state: Int) {}
      // Sets the login line's visibility and the button label for the newly shown page.
      override fun onPageSelected(position: Int) {
        when (position) {
          0 -> {

            requireView().findViewById<LinearLayout>(R.id.login_line).visibility =
              View.VISIBLE


            requireView().findViewById<Button>(R.id.next_btn)
              .text =
              "auth.verify.resendcode".getLabel


          }
          1 -> {

            requireView().findViewById<LinearLayout>(R.id.login_line).visibility =
              View.VISIBLE



            requireView().findViewById<Button>(R.id.next_btn)
              .text =
              "auth.verify.submit".getLabel

          }
          2 -> {



            requireView().findViewById<LinearLayout>(R.id.login_line).visibility =
              View.INVISIBLE


            // Pages 0 and 1 never set this back to LEFT, so the direction stays RIGHT after
            // leaving page 2.
            requireView().findViewById<BlockSwipeToAnyViewPager>(R.id.view_pager_reset)!!
              .allowedSwipeDirection =
              BlockSwipeToAnyViewPager.SwipeDirection.RIGHT


            requireView().findViewById<Button>(R.id.next_btn)
              .text =
              "auth.setpassword.submit".getLabel
          }
          else -> {

            requireView().findViewById<LinearLayout>(R.id.login_line)
              .visibility =
              View.VISIBLE

            requireView().findViewById<Button>(R.id.next_btn)
              .text =
              "auth.verify.resendcode".getLabel

          }
        }
      }
    })

  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    requireView().findViewById<LinearLayout>(R.id.login_line).visibility =
      View.VISIBLE
    setupViewPager()
    // LOADING shows the dialog and DATA or ERROR dismiss it; null and any other state leave it as
    // it is.
    viewModel.state.observe(viewLifecycleOwner, Observer {
      it?.also { state ->
        when (state) {
          State.LOADING -> loadingDialog.show()
          State.DATA, State.ERROR ->
            loadingDialog.dismiss()

          else -> {
          }
        }
      }
    })


    // Every emission advances exactly one page, whatever its value. A value already held before
    // this view observes was handled by an earlier view.
    var skipRetainedNextPage = viewModel.unitSignal.value != null
    viewModel.unitSignal.observe(viewLifecycleOwner, {
      // The flag is local to this call, so it resets each time the view is created; only the first
      // callback after re-creation is skipped.
      if (skipRetainedNextPage) skipRetainedNextPage = false else showNextPage(viewPager!!)
    })


    // Moves the pager back by one page
    var skipRetainedPreviousPage = viewModel.previousPageLiveData.value != null
    viewModel.previousPageLiveData
      .observe(viewLifecycleOwner, Observer {
        if (skipRetainedPreviousPage) {
          skipRetainedPreviousPage = false
          return@Observer
        }
        viewPager?.run {
          // At page 0 the condition fails, so a back signal there changes nothing.
          if (currentItem >= 1) {
            currentItem -= 1
          }
        }
      })

    requireView().findViewById<Button>(R.id.next_btn)
      .onClick {
        when (viewPager!!.currentItem) {

          0 -> {

            // The tab layout sits in the first page's view
            viewPager!!.getChildAt(0).apply {
              // The tab layout is looked up only at the time of this click and then kept in the
              // field for setLabels.
              tabLayout =
                findViewById(R.id.tab_layout)
            }

            // Any other tab position sends no event.
            when (tabLayout!!.selectedTabPosition) {

              0 -> {
                viewModel.sendAuthEvent(AuthEventsTypes.TAB_EMAIL)
              }
              1 -> {
                viewModel.sendAuthEvent(AuthEventsTypes.TAB_SMS)
              }
            }

          }

          1 -> {

            // Page 1 calls enableResend rather than sending an auth event.
            viewModel.enableResend()
          }
          2 -> {
            viewModel.sendAuthEvent(AuthEventsTypes.PAGE_SET_PASSWORD)
          }

        }

      }

    requireView().findViewById<TextView>(R.id.log_in)
      .onClick {
        viewModel.exit()
      }



    // The button starts with the submit label; onPageSelected replaces it only once a page change
    // is reported.
    setLabels()


  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

  /**
   * Cicerone screen that creates a new fragment instance each time it is opened.
   */
  object ResetPasswordFragmentFactory : SupportAppScreen() {
    override fun getFragment(): ResetPasswordFragment {
      return ResetPasswordFragment()
    }

  }


}

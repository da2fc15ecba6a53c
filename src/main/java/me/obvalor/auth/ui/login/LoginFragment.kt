/*
 * Builds the login screen: a tab row picks username, phone or email sign-in, and a pager shows the
 * input page for that tab, with password and navigation links below. Tabs, pager and labels are
 * set up in that order when the activity is created, because the pager's page count is read from
 * the tab row. User actions are passed to LoginViewModel: the tab index and password text are
 * written into its fields, and the buttons call its submit and navigation methods. A loading
 * dialog follows the view model's state.
 */
package me.obvalor.auth.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import me.obvalor.auth.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.extensions.addOnSelect
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hideKeyboard
import me.obvalor.core.labelManager.getLabel
import me.obvalor.custom.Input
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen
import kotlin.math.roundToInt

class LoginFragment : BaseFragment(R.layout.login) {
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) { getViewModel(clazz = LoginViewModel::class) }
    override val viewModel: LoginViewModel
    get() = viewModelLazy.value
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var tabsAdapter: LoginTabsAdapter? = null
    /**
     * Fills every visible text from the label manager. The three tab titles assume the layout
     * already declares at least three tabs; a missing tab is skipped by the safe call.
     */
    private fun setLabels() {
        requireView().findViewById<TextView>(R.id.loginLabel).text = "auth.login.title".getLabel
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.setText("fields.username".getLabel)
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.setText("fields.phonenumber".getLabel)
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.setText("fields.email".getLabel)
        requireView().findViewById<Input>(R.id.password_input).hint = "fields.password-placeholder".getLabel
        requireView().findViewById<Input>(R.id.password_input).label = "fields.password".getLabel
        requireView().findViewById<TextView>(R.id.forgot_password).text = "auth.forgot.link".getLabel
        requireView().findViewById<Button>(R.id.login_btn).text = "auth.login.submit".getLabel
        requireView().findViewById<TextView>(R.id.dont_have_account).text = "auth.signup.link-question".getLabel
        requireView().findViewById<TextView>(R.id.sign_up_login).text = "auth.signup.link".getLabel
    }

    /**
     * Keeps the pager page and the view model's selectedTab equal to the chosen tab index, so
     * submit validates the field of the visible tab.
     */
    private fun setupTabs() {
        tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        tabLayout?.let {
            it.addOnSelect {
                viewPager?.setCurrentItem(it)
                viewModel.selectedTab = it
            }
        }
    }

    private fun setupViewPager() {
        viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        // The page count comes from the tab row, so setupTabs must run first; otherwise tabLayout
        // is null and the pager gets 0 pages.
        tabsAdapter = LoginTabsAdapter(requireContext(), childFragmentManager, tabLayout?.tabCount ?: 0 )
        // Moves the tab selection when the user swipes between pages.
        viewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager?.adapter = tabsAdapter
        viewPager?.pageMargin = resources.getDimension(R.dimen.imageIcon).roundToInt()
    }


    /**
     * The order matters: setupTabs assigns tabLayout before setupViewPager reads its tab count.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupTabs()
        setupViewPager()
        setLabels()
        requireView().findViewById<TextView>(R.id.forgot_password).isFocusable = false
        requireView().findViewById<TextView>(R.id.forgot_password).onClick { viewModel.navigateToResetPassword() }
        requireView().findViewById<TextView>(R.id.sign_up_login).onClick { viewModel.navigateToRegistration() }
        // Tapping empty space in the container hides the soft keyboard.
        requireView().findViewById<LinearLayout>(R.id.parentContainer).onClick { view?.hideKeyboard() }
        requireView().findViewById<Button>(R.id.login_btn).onClick { viewModel.submit() }
        // LOADING shows the dialog; DATA and ERROR dismiss it, so a failed login does not leave it
        // on screen.
        viewModel.state.observe(viewLifecycleOwner) { state: State ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> loadingDialog.dismiss()
                else -> {
                }
            }
        }
        // Each edit is copied into viewModel.password, which submit checks before any tab-specific
        // validation.
        requireView().findViewById<Input>(R.id.password_input).editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                viewModel.password = editable.toString()
            }

        })
    }

    /**
     * Starts the fragment with an empty arguments bundle.
     */
    class LoginFragmentFactory : SupportAppScreen() {
        override fun getFragment(): Fragment = LoginFragment().apply { arguments = bundleOf() }
    }
}

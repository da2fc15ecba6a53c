package me.obvalor.main

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.obvalor.BaseFragment2
import me.obvalor.app.R
import me.obvalor.core.BaseViewModel
import me.obvalor.core.labelManager.getLabel
import me.obvalor.notifications.ui.flow.NotificationsFlowFragment
import me.obvalor.settings.ui.flow.SettingsFlowFragment
import me.obvalor.transaction.ui.flow.TransactionsFlowFragment
import me.obvalor.withdrawal.ui.flow.WithdrawalFlowFragment
import me.obvalor.card.ui.core.flow.ObvaLorFlowFragment
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Hosts the five bottom navigation tabs. Each tab is a flow fragment shown in R.id.container
 * through the child fragment manager.
 */
class MainFragment : BaseFragment2(R.layout.flow_fragment_main) {

    // Screen keys of the tabs, in the order of the bottom navigation menu
    private val tabTitles = listOf(
        TransactionsFlowFragment.TransactionsFlowFactory,
        WithdrawalFlowFragment.Screen,
        ObvaLorFlowFragment.Factory,
        NotificationsFlowFragment.NotificationsFlowScreen,
        SettingsFlowFragment.Factory
    ).map { it.screenKey }

    /**
     * Every menu id has its own navigate call. An id that is not listed does nothing but is still
     * selected.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_withdrawal -> flowViewModel.navigateToWithdrawal()
            R.id.navigation_obvalor -> flowViewModel.navigateToObvaLor()
            R.id.navigation_transactions -> flowViewModel.navigateToTransactions()
            R.id.navigation_notification -> flowViewModel.navigateToNotifications()
            R.id.navigation_settings -> flowViewModel.navigateToSettings()
        }
        // Returning true makes the tapped item show as selected.
        true
    }

    override val flowViewModel: MainViewModel by viewModel()

    override val viewModel: BaseViewModel
        get() = flowViewModel

    override val navigator by lazy { MainNavigator(requireActivity(), childFragmentManager, R.id.container, ::onExit) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, so the ObvaLor flow is the starting tab.
        flowViewModel.openObvaLorRoot()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateTabTitles()
        requireView().findViewById<BottomNavigationView>(R.id.navigation).apply {
            setOnNavigationItemSelectedListener(navigationListener)
            // Tapping the tab that is already open asks that tab's flow to start its navigation
            // again.
            setOnNavigationItemReselectedListener {
                (currentFragment() as? BaseFragment2)?.flowViewModel?.initNavigation()
            }
            // Index 2 is the ObvaLor tab, the third entry in tabTitles, matching the root opened
            // in onCreate.
            menu.getItem(2).isChecked = true
        }

        flowViewModel.unreadMessages.observe(viewLifecycleOwner, Observer {
            // The badge is shown only for a positive count. Zero or less removes it.
            if (it > 0) {
                requireView().findViewById<BottomNavigationView>(R.id.navigation).getOrCreateBadge(R.id.navigation_notification).setBackgroundColor(
                    ContextCompat.getColor(
                        context ?: get(),
                        R.color.malibu
                    )
                )
            } else {
                requireView().findViewById<BottomNavigationView>(R.id.navigation).removeBadge(R.id.navigation_notification)
            }
        })

        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        childFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    private val backStackListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            // indexOf gives -1 when the top screen is not a tab root, for example
            // [Transactions, Details]. The ObvaLor item at index 2 is then checked instead.
            val checkedIndex = tabTitles.indexOf(navigator.currentScreenKey)
            requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(if (checkedIndex > -1) checkedIndex else 2).isChecked = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the count on every resume so the badge matches returns from other screens.
        flowViewModel.updateNotifications()
    }

    private fun updateTabTitles() {
        // The indexes 0 to 4 must stay in the same order as tabTitles and the menu.
        requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0).title = "transactions.link".getLabel
        requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(1).title = "withdrawals.link".getLabel
        requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(2).title = "main-screen.link".getLabel
        requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(3).title = "notifications.link".getLabel
        requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(4).title = "settings.link".getLabel
    }

    object Screen : SupportAppScreen() {
        override fun getFragment(): Fragment = MainFragment()
    }
}

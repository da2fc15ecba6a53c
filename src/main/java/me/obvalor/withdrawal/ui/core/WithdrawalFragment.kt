/*
 * Shows the screen that lists withdrawal options and balances, wiring WithdrawalViewModel's
 * LiveData to the toolbar, the WithdrawalAdapter and the bottom navigation. Setup happens once in
 * onActivityCreated: the toolbar and initial balances first, then the RecyclerView, then observers
 * bound to the view lifecycle. An option tap travels from the adapter as a position, through
 * selectOption, to the view model. The history button reaches the view model the same way. The
 * nested factory lets the navigator create this screen.
 */
package me.obvalor.withdrawal.ui.core

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.obvalor.core.BaseFragment
import me.obvalor.core.extensions.onClick
import me.obvalor.core.filter.ConfigWithdrawalOption
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.view.ItemOffsetDecoration
import me.obvalor.di3.LayoutIds
import me.obvalor.di3.ViewIds
import me.obvalor.withdrawal.ui.core.WithdrawalViewModel.WithdrawalEvent
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

internal class WithdrawalFragment : BaseFragment(LayoutIds.fragment_withdrawal) {

    override val viewModel by viewModel<WithdrawalViewModel>()

    private lateinit var adapter: WithdrawalAdapter

    private fun setupRecyclerView() {
        adapter = WithdrawalAdapter { position ->
            selectOption(position)
        }

        // No span size lookup is set, so every item takes one of NUM_COLUMNS cells, including the
        // progress bar and error rows.
        val gridLayoutManager = GridLayoutManager(context, ConfigWithdrawalOption.NUM_COLUMNS)

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).addItemDecoration(
            ItemOffsetDecoration(ConfigWithdrawalOption.ITEM_OFFSET)
        )
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

    private fun selectOption(position: Int) {
        viewModel.openWithdrawalFields(position)
    }

    private fun setupWithdrawalLabel() {
        val myWithdrawal = requireView().findViewById<TextView>(ViewIds.withdrawal_tv)
        myWithdrawal.text = "withdrawals.link".getLabel
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("withdrawals.title".getLabel, true)

        // init toolbar balances
        initBalance(viewModel.getMainBalanceText(), viewModel.getPendingBalanceText())

        // This must run before the observers below, because their callbacks use the lateinit
        // adapter and would throw if it were not yet assigned.
        setupRecyclerView()

        // collect data from viewModel
        viewModel.mainBalance.observe(viewLifecycleOwner) { balance ->
            initBalance(balance)
        }

        viewModel.pendingBalance.observe(viewLifecycleOwner) { balance ->
            initPendingBalance(balance)
        }

        // fill adapter with withdrawal options
        viewModel.configLiveData.observe(viewLifecycleOwner) { options ->
            adapter.clearItems()
            // Clearing first makes each new config replace the list instead of adding to it, and
            // it also drops any progress bar item.
            adapter.submitItems(options)
        }

        // update recycler view based on progress state
        viewModel.events.observe(viewLifecycleOwner) {
            // A null event throws here; events other than the two progress events are ignored.
            when (it!!) {
                WithdrawalEvent.SHOW_PROGRESSBAR -> adapter.showProgressbar()
                WithdrawalEvent.HIDE_PROGRESSBAR -> adapter.hideProgressbar()
                else -> Unit
            }
        }

        val withdrawalLink = requireView().findViewById<RelativeLayout>(ViewIds.history_btn)
        withdrawalLink.onClick { viewModel.openWithdrawalHistory() }

        viewModel.balance.observe(viewLifecycleOwner) {
            // update bottom navigation
            val bottomNavigation = requireActivity().findViewById<BottomNavigationView>(ViewIds.navigation_view)
            // Only a true value changes the selected tab; false leaves the bottom navigation as it
            // is.
            if (it) bottomNavigation.selectedItemId = ViewIds.bottom_navigation_item
        }

        setupWithdrawalLabel()
    }

    object WithdrawalFragmentFactory : SupportAppScreen() {
        /**
         * Returns a new fragment instance each time the navigator opens this screen.
         */
        override fun getFragment() = WithdrawalFragment()
    }
}

/*
 * Hosts the transactions navigation flow. It shares its view model with the parent fragment and
 * provides a screen object that creates the fragment.
 */
package me.obvalor.transaction.ui.flow

import me.obvalor.BaseFragment2
import me.obvalor.core.sharedViewModel
import me.obvalor.transaction.R
import ru.terrakok.cicerone.android.support.SupportAppScreen

internal class TransactionsFlowFragment : BaseFragment2(R.layout.fragment_flow) {

    // Scoped to the parent fragment when there is one
    override val viewModel: TransactionsFlowViewModel by sharedViewModel(from = { parentFragment })

    /**
     * Returns the same shared instance as viewModel, so the base class drives navigation with it.
     */
    override val flowViewModel get() = viewModel

    /**
     * Screen entry for the Cicerone router. Each getFragment call builds a new fragment.
     */
    object TransactionsFlowFactory : SupportAppScreen() {
        override fun getFragment() = TransactionsFlowFragment()
    }
}

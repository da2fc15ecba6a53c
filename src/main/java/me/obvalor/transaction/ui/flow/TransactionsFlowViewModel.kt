/*
 * Starts the flow by making the transactions screen the new root of its router.
 */
package me.obvalor.transaction.ui.flow

import me.obvalor.FlowViewModel

class TransactionsFlowViewModel : FlowViewModel() {

    override fun initNavigation() {
        ciceroneRouter.newRootScreen(screens.transactions())
    }
}

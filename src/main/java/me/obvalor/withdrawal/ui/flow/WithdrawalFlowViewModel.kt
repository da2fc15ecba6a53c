/*
 * Starts the flow by making the withdrawal screen the router's new root.
 */
package me.obvalor.withdrawal.ui.flow

import me.obvalor.FlowViewModel

class WithdrawalFlowViewModel : FlowViewModel() {

    override fun initNavigation() {
        ciceroneRouter.newRootScreen(screens.withdrawal())
    }
}

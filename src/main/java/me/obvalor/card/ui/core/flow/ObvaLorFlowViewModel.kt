/*
 * On navigation setup, makes the obvaLor screen the new Cicerone root.
 */
package me.obvalor.card.ui.core.flow

import me.obvalor.FlowViewModel

class ObvaLorFlowViewModel : FlowViewModel() {

    override fun initNavigation() {
        ciceroneRouter.newRootScreen(screens.obvaLor())
    }
}

/*
 * Flow view model whose navigation starts with the settings screen as root.
 */
package me.obvalor.settings.ui.flow

import me.obvalor.FlowViewModel

class SettingsFlowViewModel : FlowViewModel(){
    override fun initNavigation() {
        ciceroneRouter.newRootScreen(screens.settings())
    }
}

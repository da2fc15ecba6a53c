package me.obvalor.settings.ui.flow

import me.obvalor.FlowViewModel

class SettingsFlowViewModel : FlowViewModel(){
    override fun initNavigation() {
        // Replaces the whole back stack, so settings becomes the flow's root screen.
        flowRouter.newRootScreen(screens.settings())
    }
}

package me.obvalor.settings.ui.flow

import k.a.b.a.b
import me.obvalor.BaseFragment2
import me.obvalor.core.BaseViewModel
import me.obvalor.data.LayoutIds

class SettingsFlowFragment : BaseFragment2(LayoutIds.settingsFlowFragment){

    // Stored in the parent fragment's view model store when there is one, so the flow shares it
    override val viewModel: BaseViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val scope = k.a.a.a.a.a.a(this).e().m()
        val model = if (scope != null) {
            val owner = parentFragment?.viewModelStore ?: viewModelStore
            k.a.b.a.g.a.b(scope, b(SettingsFlowViewModel::class, null, null, null, owner, null))
        } else {
            null
        }
        // Throws NullPointerException when no scope is found, because the model stays null.
        model!!
    }

    /**
     * The cast relies on viewModel being requested for SettingsFlowViewModel::class, so another
     * model type would throw here.
     */
    override val flowViewModel: SettingsFlowViewModel
        get() = viewModel as SettingsFlowViewModel

    object Factory: l.a.a.h.a.c() {
        override fun c(): SettingsFlowFragment = SettingsFlowFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

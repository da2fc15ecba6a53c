/*
 * Hosts the settings navigation flow. The fragment resolves a SettingsFlowViewModel through Koin's
 * root scope and exposes that one instance both as its base view model and as its flow view model,
 * while Factory lets the router build the fragment as a screen.
 */
package me.obvalor.settings.ui.flow

import me.obvalor.BaseFragment2
import me.obvalor.core.BaseViewModel
import me.obvalor.data.LayoutIds
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.annotation.KoinInternal
import ru.terrakok.cicerone.android.support.SupportAppScreen

class SettingsFlowFragment : BaseFragment2(LayoutIds.settingsFlowFragment){

    // Stored in the parent fragment's view model store when there is one, so the flow shares it
    @OptIn(KoinInternal::class)
    override val viewModel: BaseViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val scope = getKoin().scopeRegistry.rootScope
        val model = if (scope != null) {
            val owner = parentFragment?.viewModelStore ?: viewModelStore
            scope.getViewModel(ViewModelParameter(SettingsFlowViewModel::class, null, null, null, owner, null))
        } else {
            null
        }
        // With no Koin root scope, model stays null and this throws on the first read of
        // viewModel.
        model!!
    }

    /**
     * The cast holds because the lazy viewModel is only ever built as a SettingsFlowViewModel.
     */
    override val flowViewModel: SettingsFlowViewModel
        get() = viewModel as SettingsFlowViewModel

    object Factory: SupportAppScreen() {
        override fun getFragment(): SettingsFlowFragment = SettingsFlowFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * A navigation flow screen whose view model is resolved from Koin's root scope on first access and
 * kept in the parent fragment's ViewModelStore when a parent exists, otherwise in its own.
 * viewModel exposes that same instance cast to ObvaLorFlowViewModel.
 */
package me.obvalor.card.ui.core.flow

import kotlin.LazyThreadSafetyMode
import me.obvalor.BaseFragment2
import me.obvalor.FlowViewModel
import me.obvalor.core.BaseViewModel
import me.obvalor.di2.LayoutIds2
import org.koin.android.ext.android.getKoin
import org.koin.core.annotation.KoinInternal
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class ObvaLorFlowFragment :
    BaseFragment2(LayoutIds2.fragmentObvaLorFlow) {

    /**
     * Cicerone screen that creates a new fragment on each getFragment call.
     */
    object Factory : SupportAppScreen() {
        override fun getFragment() = ObvaLorFlowFragment()
    }

    // Resolved through Koin; kept in the parent fragment's ViewModelStore when there is a parent.
    @OptIn(KoinInternal::class)
    override val flowViewModel: FlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val scope = getKoin().scopeRegistry.rootScope
        val model = if (scope != null) {
            // Using the parent's store ties the model's lifetime to the parent, so it survives
            // this fragment's view being destroyed.
            val store = parentFragment?.viewModelStore ?: viewModelStore
            scope.getViewModel(ViewModelParameter(ObvaLorFlowViewModel::class, null, null, null, store, null)) as FlowViewModel
        } else {
            null
        }
        // If the root scope is null, this throws a NullPointerException on first access.
        model!!
    }

    override val viewModel: BaseViewModel
        get() = typedViewModel()

    /**
     * The cast holds because the lazy value is always requested as ObvaLorFlowViewModel.
     */
    fun typedViewModel(): ObvaLorFlowViewModel = flowViewModel as ObvaLorFlowViewModel

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

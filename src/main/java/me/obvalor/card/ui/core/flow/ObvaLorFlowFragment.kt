package me.obvalor.card.ui.core.flow

import kotlin.LazyThreadSafetyMode
import me.obvalor.BaseFragment2
import me.obvalor.core.BaseViewModel
import me.obvalor.di2.LayoutIds2
import k.a.b.a.b

class ObvaLorFlowFragment :
    BaseFragment2<ObvaLorFlowViewModel>(LayoutIds2.fragmentObvaLorFlow) {

    object Factory : l.a.a.h.a.c() {
        override fun c() = ObvaLorFlowFragment()
    }

    // Resolved through Koin; kept in the parent fragment's ViewModelStore when there is a parent.
    private val flowViewModel: BaseViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val scope = k.a.a.a.a.a.a(this).e().m()
        val model = if (scope != null) {
            val store = parentFragment?.viewModelStore ?: viewModelStore
            k.a.b.a.g.a.b(scope, b(ObvaLorFlowViewModel::class, null, null, null, store, null)) as BaseViewModel
        } else {
            null
        }
        // Throws on first access when no scope is found, so the view model is never null
        // afterwards.
        model!!
    }

    override fun getViewModel(): BaseViewModel = typedViewModel()

    /**
     * The cast holds because the lazy value is always requested as ObvaLorFlowViewModel.
     */
    override fun typedViewModel(): ObvaLorFlowViewModel = flowViewModel as ObvaLorFlowViewModel

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Hosts the withdrawal flow as a fragment inflated from the withdrawal-flow layout. It resolves
 * its view model through Koin and hands the same instance to the base class as both flowViewModel
 * and viewModel. The Screen object lets the Cicerone router build a fresh fragment.
 */
package me.obvalor.withdrawal.ui.flow

import me.obvalor.BaseFragment2
import me.obvalor.core.BaseViewModel
import me.obvalor.di3.LayoutIds
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class WithdrawalFlowFragment : BaseFragment2(LayoutIds.withdrawalFlow) {
    // Stored in the parent fragment's ViewModelStore when there is a parent, else in this fragment's
    override val flowViewModel: WithdrawalFlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // NONE mode skips locking, so this must be read on one thread only; the !! throws if Koin
        // yields null.
        getKoin().getViewModel(
            ViewModelParameter(
                WithdrawalFlowViewModel::class,
                null,
                null,
                null,
                parentFragment?.viewModelStore ?: viewModelStore,
                null
            )
        )!!
    }

    override val viewModel: BaseViewModel
        get() = flowViewModel

    override fun onDestroyView() {
        super.onDestroyView()
    }

    object Screen : SupportAppScreen() {
        override fun getFragment(): WithdrawalFlowFragment = WithdrawalFlowFragment()
    }
}

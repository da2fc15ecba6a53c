/*
 * Supplies the notifications flow fragment with its view model and exposes it to the base class as
 * viewModel. The view model is resolved through Koin's root scope and kept in the parent
 * fragment's view model store when one exists. NotificationsFlowScreen lets a Cicerone router
 * build the fragment.
 */
package me.obvalor.notifications.ui.flow

import kotlin.LazyThreadSafetyMode
import me.obvalor.BaseFragment2
import me.obvalor.core.BaseViewModel
import me.obvalor.messaging.R
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.scope.Scope
import ru.terrakok.cicerone.android.support.SupportAppScreen
import org.koin.core.annotation.KoinInternal

class NotificationsFlowFragment() : BaseFragment2(R.layout.fragment_notifications_flow) {

    // Uses the parent fragment's view model store when there is one
    @OptIn(KoinInternal::class)
    override val flowViewModel: NotificationsFlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val scope: Scope? = getKoin().scopeRegistry.rootScope
        val model: BaseViewModel? = if (scope != null) {
            scope.getViewModel(
                ViewModelParameter(
                    NotificationsFlowViewModel::class,
                    null,
                    null,
                    null,
                    parentFragment?.viewModelStore ?: viewModelStore,
                    null
                )
            )
        } else {
            null
        }
        // When the root scope is null, model stays null and this throws NullPointerException.
        model!! as NotificationsFlowViewModel
    }

    override val viewModel: BaseViewModel
        get() = flowViewModel

    object NotificationsFlowScreen : SupportAppScreen() {
        override fun getFragment(): NotificationsFlowFragment {
            return NotificationsFlowFragment()
        }
    }

}

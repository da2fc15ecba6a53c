/*
 * Keeps this flow's ciceroneRouter injectable under CR_NOTIFICATION_ROUTER while the view model
 * lives, loading the module in init and unloading it in onCleared, and starts the flow with the
 * notifications screen as root.
 */
package me.obvalor.notifications.ui.flow

import me.obvalor.FlowViewModel
import me.obvalor.core.CR_NOTIFICATION_ROUTER
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.terrakok.cicerone.Router

class NotificationsFlowViewModel : FlowViewModel() {
    private val koinModule = module {
        single<Router>(named(CR_NOTIFICATION_ROUTER)) { ciceroneRouter }
    }

    init {
        loadKoinModules(koinModule)
    }

    override fun initNavigation() {
        ciceroneRouter.newRootScreen(screens.notifications())
    }

    override fun onCleared() {
        super.onCleared()
        // Removing the definition here keeps the name from resolving to the router of a cleared
        // view model.
        unloadKoinModules(koinModule)
    }
}

package me.obvalor.notifications

import me.obvalor.messaging.NotificationRepository
import me.obvalor.notifications.ui.core.NotificationsViewModel
import me.obvalor.notifications.ui.flow.NotificationsFlowViewModel
import me.obvalor.notifications.ui.notificationDetail.NotificationDetailViewModel
import me.obvalor.notifications.ui.notificationList.NotificationsListViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The notifications repository and the view models of the notifications tab. Each list takes the
 * tabs' shared view model and its notification type as parameters.
 */
val notificationsModule = module {
    factory { NotificationRepository(androidContext(), get(), get()) }

    viewModel { NotificationsFlowViewModel() }
    viewModel { NotificationsViewModel(get()) }
    viewModel { (notificationsViewModel: NotificationsViewModel, type: String) ->
        NotificationsListViewModel(notificationsViewModel, get(), type)
    }
    viewModel { NotificationDetailViewModel(get()) }
}

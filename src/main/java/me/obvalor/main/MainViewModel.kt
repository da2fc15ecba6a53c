/*
 * Provides the main screen's navigation and startup work: on construction it loads a Koin module
 * that defines one Cicerone instance plus its router and navigator holder under named qualifiers,
 * and it unloads that module when the view model is cleared. The router and holder are resolved
 * lazily from that module, so they work only while it is loaded. Each navigate method pushes a
 * flow screen through the router, and opening the root also reconciles the stored Firebase token
 * with the server.
 */
package me.obvalor.main

import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.FlowViewModel
import me.obvalor.core.CR_MAIN
import me.obvalor.core.CR_MAIN_HOLDER
import me.obvalor.core.CR_MAIN_ROUTER
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.await
import me.obvalor.core.preferences.SharedPreferenceLiveData
import me.obvalor.messaging.NotificationRepository
import me.obvalor.notification.FirebaseRepository
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router
import timber.log.Timber

class MainViewModel(
    private val firebaseRepo: FirebaseRepository,
    private val notificationRepo: NotificationRepository,
    private val sharedPrefs: SharedPrefsManager
) : FlowViewModel() {

    /**
     * Lazy injection defers lookup until first access, which happens after init has loaded the
     * module that defines these qualifiers.
     */
    private val holderLazy: Lazy<NavigatorHolder> = inject(named(CR_MAIN_HOLDER))
    private val routerLazy: Lazy<Router> = inject(named(CR_MAIN_ROUTER))
    /**
     * Router and holder both come from the same Cicerone singleton, so router commands reach
     * whatever navigator is set on the holder.
     */
    private val koinModule = module {
        single(named(CR_MAIN)) {
            Cicerone.create()
        }
        single(named(CR_MAIN_ROUTER)) {
            get<Cicerone<Router>>(named(CR_MAIN)).router
        }
        single(named(CR_MAIN_HOLDER)) {
            get<Cicerone<Router>>(named(CR_MAIN)).navigatorHolder
        }
    }

    init {
        loadKoinModules(koinModule)
    }

    val unreadMessages: SharedPreferenceLiveData<Int> = sharedPrefs.unreadMessages

    override val ciceroneRouter: Router
        get() = routerLazy.value

    override val navigatorHolder: NavigatorHolder
        get() = holderLazy.value

    /**
     * Registers when the fetched token differs from the stored one, clearing the registered flag
     * first. A null or unchanged token triggers registration only if the previous one never
     * succeeded.
     */
    private fun checkFirebaseToken() {
        launch {
            try {
                val result = FirebaseInstanceId.getInstance().instanceId.await().result
                val newToken = result?.token
                if (newToken != null && sharedPrefs.firebaseToken != newToken) {
                    sharedPrefs.saveFirebaseToken(newToken)
                    sharedPrefs.registerToken(false)
                    firebaseRepo.registerDeviceToken()
                } else {
                    if (!sharedPrefs.isRegisteredToken()) {
                        firebaseRepo.registerDeviceToken()
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged; nothing retries until the next root open.
                Timber.e(e.localizedMessage)
            }
        }
    }

    fun navigateToObvaLor() {
        ciceroneRouter.navigateTo(screens.obvaLorFlow())
    }

    fun navigateToNotifications() {
        ciceroneRouter.navigateTo(screens.notificationsFlow())
    }

    fun navigateToSettings() {
        ciceroneRouter.navigateTo(screens.settingsFlow())
    }

    fun navigateToTransactions() {
        ciceroneRouter.navigateTo(screens.transactionsFlow())
    }

    fun navigateToWithdrawal() {
        ciceroneRouter.navigateTo(screens.withdrawalFlow())
    }

    /**
     * Resets the back stack, and checks the token every time the root is opened.
     */
    fun openObvaLorRoot() {
        ciceroneRouter.newRootScreen(screens.obvaLorFlow())
        checkFirebaseToken()
    }

    fun updateNotifications(): Job = launch { notificationRepo.updateNotificationsCount() }

    override fun onCleared() {
        super.onCleared()
        // Drops the module's definitions, so loading it again builds a new Cicerone.
        unloadKoinModules(koinModule)
    }
}

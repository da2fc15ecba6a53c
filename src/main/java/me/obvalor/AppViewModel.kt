/*
 * Drives app start-up. It loads the remote config as soon as it is created, tracks connectivity
 * through a global listener, and opens the main or auth flow the first time the device is online.
 * The init job and the configLoaded flag link these steps, so onConnected waits for the first load
 * and retries it once if it failed. It also turns deep-link codes and notifications into
 * navigation, using the inherited router or a separate notification router provided by Koin.
 */
package me.obvalor

import timber.log.Timber
import androidx.lifecycle.LiveData
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.obvalor.core.CR_NOTIFICATION_ROUTER
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.model.NotificationData
import org.koin.core.component.get
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.Router

class AppViewModel(
    private val sharedPrefsManager: SharedPrefsManager,
    private val accountManager: AccountManager,
    private val repo: AppRepository
) : FlowViewModel() {

    /**
     * Resolved from Koin by its qualifier on each access, not held by the view model.
     */
    private val notificationRouter: Router get() = get(named(CR_NOTIFICATION_ROUTER))
    override var router: Router = appRouter

    val initialized = PrivateLiveData<Boolean>()

    private val connection = PrivateLiveData<Boolean>()

    /**
     * Registered on the shared checker in init and removed in onCleared. Without the removal, the
     * singleton would keep this listener, and through it the view model, reachable.
     */
    private val connectivityListener = object : InternetConnectivityListener {
        override fun onInternetConnectivityChanged(isConnected: Boolean) = connection.post(isConnected)
    }

    private var configLoaded = false

    private var startScreenOpened = false

    /**
     * The job is kept so that onConnected can wait for this first load to finish before deciding
     * whether to retry.
     */
    private val initialization: Job

    init {
        initialization = initialize()
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(connectivityListener)
    }

    private fun initialize() =
        launch {
            when (val result = repo.initialize()) {
                is Success -> {
                    sharedPrefsManager.saveConfig(result.data)
                    configLoaded = true
                    // initialized turns true on failure too, so observers learn that the attempt
                    // ended; only configLoaded records success.
                    initialized.data = true
                }
                is Failure -> {
                    Timber.w(result.error)
                    initialized.data = true
                }
            }
        }

    fun connectionState(): LiveData<Boolean> = connection

    /**
     * The first time the app is online the start screen opens, once the config with its labels is
     * loaded; a load that failed offline is tried again first.
     */
    fun onConnected() {
        // The listener can report online many times, but this flag lets the start screen open at
        // most once per view model.
        if (startScreenOpened) return
        startScreenOpened = true
        launch {
            initialization.join()
            // Example: the device is offline at start, so the first load fails and configLoaded
            // stays false. On connecting, the load is retried once and awaited, and the start
            // screen opens whether or not the retry succeeds.
            if (!configLoaded) initialize().join()
            openStartScreen()
        }
    }

    fun showNotification(notificationData: NotificationData) = openNotificationDetail(notificationData)

    fun openBLink(code: String) = websiteOrder(code)

    fun openPLink(refId: String) = openRequestingPayment(refId)

    fun openULink(username: String, amount: String) = openSendPayment(username, amount)

    override fun onCleared() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(connectivityListener)
        super.onCleared()
    }

    private fun updateAppVersion() {
        accountManager.saveAppVersion("1.2.0")
    }

    fun openNotificationDetail(notificationData: NotificationData) {
        mainRouter.navigateTo(screens.notificationsFlow())
        launch {
            // The detail is sent on the notification router only after a 1000 ms pause that
            // follows the switch to the notifications flow.
            delay(1000)
            notificationRouter.navigateTo(screens.notificationDetail(notificationData))
        }
    }

    fun openRequestingPayment(refId: String) {
        router.navigateTo(screens.requestingPaymentFlow(refId))
    }

    fun openSendPayment(username: String, amount: String) {
        router.navigateTo(screens.sendPayment(username, amount))
    }

    fun openStartScreen() {
        // A non-empty saved token picks the main flow and an empty one picks the auth flow.
        // replaceScreen swaps out the current screen instead of pushing a new one.
        if (accountManager.getCurrentToken().isNotEmpty()) {
            router.replaceScreen(screens.mainFlow())
        } else {
            router.replaceScreen(screens.authFlow())
        }

        updateAppVersion()
    }

    fun websiteOrder(code: String) = launch {
        val result = repo.websiteOrder(code)
        // The result goes to the inherited handle first. A success then opens the payment request
        // for the returned uid. A failure's message, which the repository already logged with its
        // exception, is logged again here as text.
        handle(result)
        when (result) {
            is Success -> openRequestingPayment(result.data.uid)
            is Failure -> Timber.e(result.error)
        }
    }
}

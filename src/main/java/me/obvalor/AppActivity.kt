/*
 * Hosts every screen in one container and gates it behind a splash animation, an optional PIN code
 * screen and a connectivity check. The splash replays until the view model's connection state
 * reports connected, and its end sets animationFinished, which lets showPinCodeIfNeeded run. That
 * method either shows PinCodeFragment or goes straight to handleIntent, which turns a notification
 * or deep link in the current intent into view model calls and then clears the intent. The
 * Cicerone navigator is bound only between onResume and onPause, and fragments attached here get
 * the app router in their view models.
 */
package me.obvalor

import kotlinx.coroutines.launch
import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import com.treebo.internetavailabilitychecker.InternetConnectivityListener
import kotlinx.android.synthetic.main.activity.animationView
import kotlinx.android.synthetic.main.activity.main_container
import kotlinx.coroutines.delay
import me.obvalor.app.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.CR_APP_HOLDER
import me.obvalor.core.IAppActivity
import me.obvalor.core.LoadingDialog
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.NOTIF_ICON
import me.obvalor.core.NOTIF_ID
import me.obvalor.core.NOTIF_MESSAGE
import me.obvalor.core.NOTIF_NOTES
import me.obvalor.core.NOTIF_PAY_VISIBLE
import me.obvalor.core.NOTIF_REF_ID
import me.obvalor.core.NOTIF_STATUS
import me.obvalor.core.NOTIF_TITLE
import me.obvalor.core.NOTIF_TYPE
import me.obvalor.core.account.AccountManager
import me.obvalor.core.hide
import me.obvalor.core.show
import me.obvalor.model.Notification
import me.obvalor.model.NotificationData
import me.obvalor.pincode.PinCodeAction
import me.obvalor.pincode.PinCodeFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppNavigator
import timber.log.Timber

class AppActivity: AppCompatActivity(R.layout.activity),
    IAppActivity, InternetConnectivityListener {
    /**
     * Set elsewhere to skip the PIN check once; showPinCodeIfNeeded resets it to false after each
     * pass that gets past its animation check.
     */
    override var notShowPinCode: Boolean = false

    companion object {
        private const val PIN_CODE = "pinCode"
    }

    /**
     * Holder registered in Koin under CR_APP_HOLDER; this activity's navigator is attached to it
     * only while the activity is resumed.
     */
    private val navigatorHolderLazy by inject<NavigatorHolder>(named(CR_APP_HOLDER))

    private val navigator = SupportAppNavigator(this, R.id.main_container)

    private val internetChecker = InternetAvailabilityChecker.getInstance()

    private val viewModelLazy by viewModel<AppViewModel>()

    private val loadingDialogLazy by lazy { LoadingDialog(this) }

    override val loadingDialog
        get() = loadingDialogLazy


    private val accountManagerLazy by inject<AccountManager>()

    private val prefsManagerLazy by inject<SharedPrefsManager>()

    /**
     * Becomes true only when the splash ends while connected; until then showPinCodeIfNeeded
     * returns at once and the offline dialog may still appear.
     */
    private var animationFinished = false

    /**
     * Mirrors the latest connectionState value so the splash end handler can choose between
     * finishing and replaying.
     */
    private var connected = false

    /**
     * Non-null while a PIN screen is showing, so repeated onResume calls do not open a second one;
     * both PIN callbacks set it back to null.
     */
    private var pinCodeFragment: PinCodeFragment? = null


    override fun onAttachFragment(fragment: Fragment) {
        // Only BaseFragment subclasses that have a view model receive the shared app router; other
        // fragments are left unchanged.
        super.onAttachFragment(fragment)
        (fragment as? BaseFragment)?.viewModel?.router = viewModelLazy.appRouter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.colorPrimary)

        // The splash starts before any connection result arrives; its end handler checks connected
        // each time an iteration finishes.
        playSplashAnimation()

        checkPlayServices()

        // A true emission also calls onConnected on the view model; false only records the state,
        // which keeps the splash looping.
        viewModelLazy.connectionState().observe(this, {
            connected = it
            if (it) {
                viewModelLazy.onConnected()
            }
        })
    }

    private fun checkPlayServices() {
        // Updates the security provider through Google Play services; a repairable failure shows
        // Google's resolution dialog with request code 0, while missing Play services is only
        // logged and startup continues.
        try {
            ProviderInstaller.installIfNeeded(this)
        } catch (ex: GooglePlayServicesRepairableException) {
            val gaa = GoogleApiAvailability.getInstance()
            gaa.showErrorDialogFragment(this, ex.connectionStatusCode, 0)
        } catch (ex: GooglePlayServicesNotAvailableException) {
            Timber.e(ex)
        }
    }

    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        val manager = supportFragmentManager
        if (isConnected) {
            // When connectivity returns but no offline dialog is showing, nothing happens;
            // otherwise the dialog is dismissed and the current fragment is rebuilt one second
            // later.
            val dialog = manager.findFragmentByTag("no_internet_dialog") as? NoInternetDialog ?: return
            dialog.dismiss()
            restartCurrentFragment(1000L)
        } else {
            val ft: FragmentTransaction = manager.beginTransaction()
            val dialog = NoInternetDialog()
            // Retry removes this activity as a listener of the checker and then adds it again.
            dialog.retryAction = {
                internetChecker.removeInternetConnectivityChangeListener(this)
                internetChecker.addInternetConnectivityListener(this)
            }
            // The dialog is shown only while the splash is still running; once animationFinished
            // is true, losing connectivity shows nothing from here.
            if (!animationFinished) {
                dialog.show(ft, "no_internet_dialog")
            }
        }
    }

    override fun getCurrentFragment(): Fragment? {
        val fm = supportFragmentManager
        return fm.findFragmentById(R.id.main_container)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only stores the new intent; handleIntent reads it later, when onResume calls
        // showPinCodeIfNeeded.
        setIntent(intent)
    }

    private fun handleIntent(iData: Intent?) {
        if (iData != null) {
            // A parcelable "notification" extra takes priority; otherwise the separate NOTIF_*
            // string extras are assembled, giving null when there is no ref id.
            val infoNotification = iData.getParcelableExtra("notification") ?: iData.extras?.notificationFromExtras()
            // For a link whose path is /b/42, pathSegments is [b, 42] and lastPathSegment is "42",
            // so openBLink receives "42"; with no data the parameter is an empty string.
            val urlParam = iData.data?.lastPathSegment ?: ""
            val pathSegments: List<String>? = iData.data?.pathSegments
            // Absent optional fields become empty strings or false; pay_visible is text, and
            // String.toBoolean yields true only for "true", ignoring case.
            infoNotification?.let {val notificationData =
                NotificationData(
                    id = it.id.toInt(),
                    type = it.type,
                    message = it.message,
                    notes = it.notes ?: "",
                    status = it.status ?: "",
                    date = it.date,
                    icon = it.icon,
                    refId = it.ref_id ?: "",
                    payVisible = it.pay_visible?.toBoolean() ?: false,
                )
                // Only these two types reach showNotification; notifications of any other type are
                // parsed and then dropped.
                if (it.type == "requests" || it.type == "confirmations") {
                    viewModelLazy.showNotification(notificationData)
                }
            }


            // The first path segment of a deep link selects its target
            pathSegments?.let {
                when (it.firstOrNull()) {
                    "b" ->
                        viewModelLazy.openBLink(urlParam)
                    "p" ->
                        viewModelLazy.openPLink(urlParam)
                    "u" -> {
                        // For /u/abc/xyz, openULink receives "abc" and "xyz"; a missing segment
                        // becomes an empty string.
                        viewModelLazy.openULink(pathSegments.getOrNull(1) ?: "", pathSegments.getOrNull(2) ?: "")
                    }
                    else -> Timber.d("Unknow prefix")

                }
            }
        }

        // Clearing the intent keeps the same notification or link from being handled again on the
        // next onResume.
        setIntent(null)


    }

    // Returns null when the current extras carry no ref id
    private fun Bundle.notificationFromExtras(): Notification? {
        // Each extra is read as a String; a value of any other type counts as absent.
        val ref_id = get(NOTIF_REF_ID) as? String
        val message = get(NOTIF_MESSAGE) as? String
        val id: String? = get(NOTIF_ID) as? String
        val title: String? = get(NOTIF_TITLE) as? String
        val type: String? = get(NOTIF_TYPE) as? String
        val icon: String = get(NOTIF_ICON) as? String ?: ""
        val pay_visible: String? = get(NOTIF_PAY_VISIBLE) as? String
        val notes: String? = get(NOTIF_NOTES) as? String
        val status: String? = get(NOTIF_STATUS) as? String
        return if (ref_id != null) {
            Notification(id!!, type!!, title!!, message!!, message, ref_id, icon, pay_visible, notes, status)
        } else null
    }

    override fun onPause() {
        // Detaching the navigator here means router commands are not applied to this activity
        // while it is paused.
        navigatorHolderLazy.removeNavigator()
        internetChecker.removeInternetConnectivityChangeListener(this)
        // Records the last visit on every pause; the splash end records it with the argument 1L
        // instead.
        accountManagerLazy.saveLastVisit()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The navigator and listener are attached before showPinCodeIfNeeded, so navigation
        // triggered from handleIntent has a navigator to run on.
        navigatorHolderLazy.setNavigator(navigator)
        internetChecker.addInternetConnectivityListener(this)
        showPinCodeIfNeeded()
    }

    private fun restartCurrentFragment(delayMillis: Long) {
        // The delay runs in lifecycleScope, so it is cancelled if the activity is destroyed first;
        // detaching and reattaching the first fragment rebuilds its view but keeps the same
        // instance.
        lifecycleScope.launch {
            delay(delayMillis)
            val fm = supportFragmentManager
            fm.fragments.firstOrNull()?.let { fragment ->
                fm.beginTransaction().detach(fragment)
                    .attach(fragment)
                    .commit()
            }

        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The Up arrow acts like Back, and the item is still passed on to the superclass handler
        // afterwards.
        if (item?.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun showPinCodeIfNeeded() {
        if (!animationFinished) return

        // The PIN screen is skipped when no PIN is stored, when notShowPinCode is set, or when the
        // setting disables it; the intent is then handled at once, otherwise only after a PIN
        // result.
        if (accountManagerLazy.getPinCode() == null || notShowPinCode || !prefsManagerLazy.isShowPinCode()) {
            handleIntent(intent)
        } else {
            if (pinCodeFragment == null) {
                // pinCodeResult handles the pending intent once the PIN is entered; closing the
                // screen only clears the reference and leaves the intent unhandled.
                pinCodeFragment =
                    PinCodeFragment.create(
                        pinCodeResult = { _ ->
                            pinCodeFragment = null
                            handleIntent(intent)
                        },
                        pinCodeScreenClosed = {
                            pinCodeFragment = null
                        },
                        canFinish = true,
                        actionPinCode = PinCodeAction.NONE
                    )
                pinCodeFragment?.show(supportFragmentManager, PIN_CODE)
            }
        }
        notShowPinCode = false
    }

    private fun playSplashAnimation() {
        // The content stays hidden until the splash finishes while connected.
        main_container.hide()

        animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (connected) {
                    // animationFinished must be set before showPinCodeIfNeeded, which returns
                    // early while it is false.
                    animationFinished = true

                    accountManagerLazy.saveLastVisit(1L)
                    showPinCodeIfNeeded()
                    animationView.hide()
                    main_container.show()

                } else {
                    // When offline at the end, the splash plays again, so it keeps looping until a
                    // connected state has been recorded.
                    animationView.playAnimation()
                }

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }
}

package me.obvalor.card

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import me.obvalor.AppRepository
import me.obvalor.FragmentNavigator
import me.obvalor.R
import me.obvalor.auth.data.AuthRepository
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.card.ui.core.flow.ObvaLorFlowFragment
import me.obvalor.card.ui.isRequestingPayment.allCrypto.RequestingAllCryptoFragment
import me.obvalor.card.ui.isRequestingPayment.allGiftCards.AllGiftCardsFragment as RequestingAllGiftCardsFragment
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainFragment
import me.obvalor.card.ui.isRequestingPayment.selectedBalance.RequestingSelectedBalanceFragment
import me.obvalor.card.ui.isRequestingPayment.selectedCrypto.RequestingSelectedCryptoFragment
import me.obvalor.card.ui.isRequestingPayment.selectedGiftCard.RequestingSelectedGiftCardFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency.LoadBalanceAndAcceptPaymentAllCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.AllGiftCardsFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency.LoadBalanceSelectedCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard.LoadBalanceSelectedGiftCardFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency.SelectedCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard.SelectedGiftCardFragment
import me.obvalor.card.ui.payWebsite.PayWebsiteFragment
import me.obvalor.card.ui.paymentLinks.PaymentLinksFragment
import me.obvalor.card.ui.requestPayment.RequestPaymentFragment
import me.obvalor.card.ui.requestPaymentHistory.RequestPaymentHistoryFragment
import me.obvalor.card.ui.requestPaymentHistory.detailed.RequestDetailedFragment
import me.obvalor.card.ui.sendPayment.SendPaymentFragment
import me.obvalor.card.ui.sendPayment.sendSuccess.SuccessSentFragment
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.CR_APP
import me.obvalor.core.CR_APP_HOLDER
import me.obvalor.core.CR_APP_ROUTER
import me.obvalor.core.CR_MAIN_ROUTER
import me.obvalor.core.DEEP_LINK_HOST
import me.obvalor.core.DEEP_LINK_HOST_WWW
import me.obvalor.core.IAppActivity
import me.obvalor.core.KOIN_SERVER_URL
import me.obvalor.core.LoadingDialog
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.domain.Success
import me.obvalor.core.navigation.GPRouter
import me.obvalor.core.navigation.Screens
import me.obvalor.di.getAppModule
import me.obvalor.model.CoinGiftCardOption
import me.obvalor.model.DepositOptions
import me.obvalor.model.PendingDeposits
import me.obvalor.model.RequestPaymentHistoryData
import me.obvalor.model.RequestingInfo
import me.obvalor.network.networkModule
import me.obvalor.stubserver.StubServer
import org.junit.Assert.assertTrue
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Until the lead's start (App, AppActivity, ScreenFactory) is in the build: the backend stand-in,
 * Koin with the card module (getAppModule) and the network module, and a host activity that shows
 * the app router's screens as AppActivity does.
 */
class CardHost {
    val server = StubServer().start()
    private lateinit var controller: ActivityController<HostActivity>
    val activity: HostActivity get() = controller.get()
    val koin get() = GlobalContext.get()

    init {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(listOf(hostModule(server.url), networkModule, getAppModule()))
        }
        val config = runBlocking { AppRepository(koin.get()).initialize() }
        koin.get<SharedPrefsManager>().saveConfig((config as Success).data)
    }

    /** Signs [username] in through the app's own repository, as the sign-in screen does. */
    fun login(username: String, password: String = PASSWORD) = runBlocking {
        val result = AuthRepository(koin.get(), koin.get(), koin.get()).login("", "", username, password)
        assertTrue("login failed: $result", result is Success)
    }

    fun start(first: Screen): CardHost {
        controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        koin.get<GPRouter>(named(CR_APP_ROUTER)).newRootScreen(first)
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.container) != null }
        return this
    }

    fun stop() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        stopKoin()
        server.stop()
    }

    /** Runs the main looper until [done] holds; network answers come back on other threads. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out; on screen: ${top()}" }
            Thread.sleep(10)
        }
    }

    /** The deepest fragment shown in the activity's container. */
    fun top(): Fragment? {
        var fragment = activity.supportFragmentManager.findFragmentById(R.id.container)
        while (fragment != null) {
            fragment = fragment.childFragmentManager.findFragmentById(R.id.container) ?: return fragment
        }
        return null
    }

    inline fun <reified T : Fragment> waitFor(): T {
        idleUntil { top() is T && top()!!.isResumed }
        return top() as T
    }

    fun view(id: Int): View = top()!!.requireView().findViewById(id) ?: activity.findViewById(id)

    fun text(id: Int): String = (view(id) as TextView).text.toString()

    /** Whether a text view anywhere in the window shows [text] (snackbars included). */
    fun shows(text: String): Boolean {
        fun find(view: View): Boolean = (view is TextView && view.text.toString() == text) ||
            (view is android.view.ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        return find(activity.window.decorView)
    }

    fun click(id: Int) {
        view(id).performClick()
        idleUntil { true }
    }

    fun type(id: Int, text: String) {
        (view(id) as TextView).text = text
        idleUntil { true }
    }

    /** Clicks the row of [list] at [position] once it is laid out. */
    fun clickRow(list: Int, position: Int) {
        val recycler = view(list) as RecyclerView
        idleUntil { recycler.findViewHolderForAdapterPosition(position) != null }
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idleUntil { true }
    }

    class HostActivity : AppCompatActivity(), IAppActivity {
        override val loadingDialog by lazy { LoadingDialog(this) }
        override var notShowPinCode = false
        override fun getCurrentFragment() = supportFragmentManager.findFragmentById(R.id.container)
        private val holder: NavigatorHolder by inject(named(CR_APP_HOLDER))
        private val navigator by lazy { FragmentNavigator(this, supportFragmentManager, R.id.container) { finish() } }

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.container })
        }

        override fun onResumeFragments() {
            super.onResumeFragments()
            holder.setNavigator(navigator)
        }

        override fun onPause() {
            holder.removeNavigator()
            super.onPause()
        }
    }

    /** A screen of another part, recorded by its name. */
    class Elsewhere(val name: String) : SupportAppScreen() {
        override fun getScreenKey() = name
        override fun getFragment(): Fragment = ElsewhereFragment().apply { arguments = Bundle().apply { putString("name", name) } }
    }

    class ElsewhereFragment : Fragment()

    companion object {
        const val PASSWORD = "secret-pass"

        private fun hostModule(url: String) = module {
            single { AccountManager(get()) }
            single { SharedPrefsManager(get(), get()) }
            single { get<android.content.Context>().resources }
            single(named(KOIN_SERVER_URL)) { url }
            single(named(DEEP_LINK_HOST)) { DEEP_LINK_HOST }
            single(named(DEEP_LINK_HOST_WWW)) { DEEP_LINK_HOST_WWW }
            single(named(CR_APP)) { Cicerone.create(GPRouter(null)) }
            single(named(CR_APP_ROUTER)) { get<Cicerone<GPRouter>>(named(CR_APP)).router }
            single<ru.terrakok.cicerone.Router>(named(CR_MAIN_ROUTER)) { get<GPRouter>(named(CR_APP_ROUTER)) }
            single(named(CR_APP_HOLDER)) { get<Cicerone<GPRouter>>(named(CR_APP)).navigatorHolder }
            single<Screens> { screens() }
        }

        /** The card entries of the screen factory; other parts' screens are recorded by name. */
        @Suppress("UNCHECKED_CAST")
        private fun screens(): Screens = java.lang.reflect.Proxy.newProxyInstance(
            Screens::class.java.classLoader, arrayOf(Screens::class.java)
        ) { _, method, a ->
            when (method.name) {
                "obvaLorFlow" -> ObvaLorFlowFragment.Factory
                "obvaLor" -> ObvaLorFragment.ObvaLorFragmentFactory
                "requestingPaymentFlow" -> RequestingPaymentFragment.FragmentFactory(a[0] as String)
                "requestingPaymentMain" -> RequestingMainFragment.RequestingMainFragmentFactory(a[0] as String)
                "requestingPaymentAllCrypto" -> RequestingAllCryptoFragment.RequestingAllCryptoScreen(a[0] as DepositOptions, a[1] as RequestingInfo, a[2] as String)
                "requestingPaymentAllGiftCards" -> RequestingAllGiftCardsFragment.RequestingAllGiftCardsScreen(a[1] as String, a[0] as RequestingInfo)
                "requestingPaymentSelectedBalance" -> RequestingSelectedBalanceFragment.RequestingSelectedBalanceScreen(a[0] as DepositOptions, a[1] as RequestingInfo)
                "requestingPaymentSelectedCrypto" -> RequestingSelectedCryptoFragment.RequestingSelectedCryptoScreen(a[0] as String, a[1] as RequestingInfo, a[2] as String)
                "requestingPaymentSelectedGiftCard" -> RequestingSelectedGiftCardFragment.RequestingSelectedGiftCardScreen(a[0] as String, a[1] as RequestingInfo, a[2] as String)
                "loadBalanceAndAcceptPayment" -> LoadBalanceAndAcceptPaymentMainFragment.LoadBalanceAndAcceptPaymentScreen(a[0] as ScreenTarget)
                "loadBalanceAndAcceptPaymentAllCrypto" -> LoadBalanceAndAcceptPaymentAllCryptoFragment.LoadBalanceAndAcceptPaymentAllCryptoScreen(
                    a[0] as ScreenTarget, a[1] as List<CoinGiftCardOption>, a[2] as List<PendingDeposits>, a[3] as String)
                "loadBalanceAndAcceptPaymentAllGiftCards" -> AllGiftCardsFragment.LoadBalanceAndAcceptPaymentAllGiftCardsScreen(
                    a[0] as ScreenTarget, a[1] as List<CoinGiftCardOption>?, a[2] as List<PendingDeposits>?, a[3] as String?)
                "loadBalanceSelectedCryptoCurrency" -> LoadBalanceSelectedCryptoFragment.LoadBalanceSelectedCryptoScreen(a[0] as String)
                "loadBalanceSelectedGiftCard" -> LoadBalanceSelectedGiftCardFragment.LoadBalanceSelectedGiftCardScreen(a[0] as String)
                "acceptPaymentInPersonSelectedCrypto" -> SelectedCryptoFragment.PaymentInPersonSelectedCryptoScreen(a[0] as String)
                "acceptPaymentInPersonSelectedGiftCard" -> SelectedGiftCardFragment.PaymentInPersonSelectedGiftCardScreen(a[0] as String)
                "askSure" -> AskSureFragment.AskSureScreen(a[0] as AskSureModel)
                "askSuccess" -> AskSuccessFragment.AskSuccessScreen(a[0] as AskSureModel)
                "sendPayment" -> SendPaymentFragment.SendPaymentFragmentFactory(a[0] as String, a[1] as String)
                "sendPaymentAssurance" -> SuccessSentFragment.SuccessSentFragmentFactory()
                "requestPayment" -> RequestPaymentFragment.Factory()
                "requestPaymentHistory" -> RequestPaymentHistoryFragment.Factory()
                "requestDetailed" -> RequestDetailedFragment.RequestDetailedScreen(a[0] as RequestPaymentHistoryData)
                "myPaymentLinks" -> PaymentLinksFragment.PaymentLinksFragmentFactory()
                "payWebsite" -> PayWebsiteFragment.PayWebsiteFragmentFactory()
                "hashCode" -> 0
                "equals" -> false
                "toString" -> "Screens"
                else -> Elsewhere(method.name)
            }
        } as Screens
    }
}

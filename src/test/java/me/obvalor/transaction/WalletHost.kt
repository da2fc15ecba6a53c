package me.obvalor.transaction

import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import me.obvalor.AppRepository
import me.obvalor.FragmentNavigator
import me.obvalor.R
import me.obvalor.common.ui.dialog.ask.AskSuccessFragment
import me.obvalor.common.ui.dialog.ask.AskSureFragment
import me.obvalor.core.BaseViewModel
import me.obvalor.core.CR_APP
import me.obvalor.core.CR_APP_HOLDER
import me.obvalor.core.CR_APP_ROUTER
import me.obvalor.core.CR_MAIN_ROUTER
import me.obvalor.core.IAppActivity
import me.obvalor.core.LoadingDialog
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.filter.ConfigWithdrawalOption
import me.obvalor.core.navigation.GPRouter
import me.obvalor.core.navigation.Screens
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.transaction.ui.core.TransactionListFragment
import me.obvalor.transaction.ui.flow.TransactionsFlowFragment
import me.obvalor.withdrawal.getWithdrawalModule
import me.obvalor.withdrawal.ui.core.WithdrawalFragment
import me.obvalor.withdrawal.ui.flow.WithdrawalFlowFragment
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryFragment
import me.obvalor.withdrawal.ui.withdrawalFields.WithdrawalFieldsFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.android.support.SupportAppScreen

/** Runs the main looper until [done] holds: the answers of the stand-in arrive on other threads. */
fun waitUntil(what: String = "the screen to settle", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Until the lead's start (App, AppActivity, the main module and ScreenFactory) is in the build: the
 * backend stand-in with the network module, the transaction and withdrawal modules, the app router
 * and its holder, ScreenFactory's entries of this part, and an activity that shows the app
 * router's screens as AppActivity does. The config is loaded as the start loads it.
 */
class WalletHost : AutoCloseable {
    val backend = StubBackend()
    val server get() = backend.server
    private lateinit var controller: ActivityController<HostActivity>
    val activity: HostActivity get() = controller.get()

    /** Screens of other parts that were opened, by name. */
    val elsewhere = mutableListOf<String>()

    init {
        // Without native code: the Java memory chunks that the image pipeline offers for that.
        val images = ImagePipelineConfig.newBuilder(backend.context).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build()
        Fresco.initialize(backend.context, images, null, false)
        backend.koin.loadModules(listOf(getTransactionModule(), getWithdrawalModule(), module {
            single { FirebaseAnalytics.getInstance(get()) }
            single(named(CR_APP)) { Cicerone.create(GPRouter(null)) }
            single(named(CR_APP_ROUTER)) { get<Cicerone<GPRouter>>(named(CR_APP)).router }
            single<Router>(named(CR_MAIN_ROUTER)) { get<GPRouter>(named(CR_APP_ROUTER)) }
            single(named(CR_APP_HOLDER)) { get<Cicerone<GPRouter>>(named(CR_APP)).navigatorHolder }
            single { screens() }
            viewModel<BaseViewModel> { object : BaseViewModel() {} }
        }))
        backend.prefs.saveConfig(runBlocking { ok(AppRepository(backend.api).initialize()) })
    }

    /** Opens [first] on the app router, in a new host activity. */
    fun start(first: Screen): WalletHost {
        controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        backend.koin.get<GPRouter>(named(CR_APP_ROUTER)).newRootScreen(first)
        waitUntil("the first screen") { top() != null }
        return this
    }

    /** Leaves the screen and comes back to it, as after another app. */
    fun pauseAndResume() {
        controller.pause().resume()
        waitUntil { true }
    }

    override fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        backend.close()
    }

    /** The deepest fragment shown in the activity's container. */
    fun top(): Fragment? {
        var fragment = activity.supportFragmentManager.findFragmentById(R.id.container) ?: return null
        while (true) fragment = fragment.childFragmentManager.findFragmentById(R.id.container) ?: return fragment
    }

    inline fun <reified T : Fragment> waitFor(): T {
        waitUntil(T::class.simpleName!!) { top() is T && top()!!.isResumed }
        return top() as T
    }

    fun <T : View> view(id: Int): T = top()!!.requireView().findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    /** Every text shown in the window, dialogs and snackbars aside. */
    fun texts(root: View = activity.window.decorView): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun click(id: Int) {
        view<View>(id).performClick()
        waitUntil { true }
    }

    /** In the filter sheet that is showing: picks the rows labelled [labels], then applies. */
    fun filter(vararg labels: String) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_filter_list)
        waitUntil("the filter sheet") { list.adapter != null && list.childCount > 0 }
        labels.forEach { label ->
            val position = (0 until list.adapter!!.itemCount).first { position ->
                list.scrollToPosition(position)
                waitUntil { list.findViewHolderForAdapterPosition(position) != null }
                list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.text)?.text == label
            }
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            waitUntil { true }
        }
        dialog.findViewById<View>(R.id.apply_btn).performClick()
        waitUntil { !dialog.isShowing }
    }

    private fun screens(): Screens = java.lang.reflect.Proxy.newProxyInstance(
        Screens::class.java.classLoader, arrayOf(Screens::class.java)
    ) { _, method, args ->
        when (method.name) {
            "transactionsFlow" -> TransactionsFlowFragment.TransactionsFlowFactory
            "transactions" -> TransactionListFragment.Factory
            "withdrawalFlow" -> WithdrawalFlowFragment.Screen
            "withdrawal" -> WithdrawalFragment.WithdrawalFragmentFactory
            "withdrawalHistory" -> WithdrawalHistoryFragment.WithdrawalHistoryFragmentFactory
            "withdrawalFields" -> WithdrawalFieldsFragment.WithdrawalFieldsScreen((args[0] as Parcelable) as ConfigWithdrawalOption)
            "askSure" -> AskSureFragment.AskSureScreen(args[0] as AskSureModel)
            "askSuccess" -> AskSuccessFragment.AskSuccessScreen(args[0] as AskSureModel)
            "hashCode" -> 0
            "equals" -> false
            "toString" -> "Screens"
            else -> Elsewhere(method.name).also { elsewhere += method.name }
        }
    } as Screens

    /** A screen of another part. */
    class Elsewhere(private val name: String) : SupportAppScreen() {
        override fun getScreenKey() = name
        override fun getFragment(): Fragment = Fragment()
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
            // As the main tabs hold them: the screens above the bottom navigation, in a coordinator.
            setContentView(CoordinatorLayout(this).apply {
                addView(FrameLayout(context).apply { id = R.id.container })
                addView(BottomNavigationView(context).apply { id = R.id.navigation },
                    CoordinatorLayout.LayoutParams(-1, -2).apply { gravity = android.view.Gravity.BOTTOM })
            })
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
}

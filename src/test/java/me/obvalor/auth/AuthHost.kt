package me.obvalor.auth

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import me.obvalor.AppRepository
import me.obvalor.FragmentNavigator
import me.obvalor.R
import me.obvalor.auth.ui.AuthFragment
import me.obvalor.auth.ui.login.LoginFragment
import me.obvalor.auth.ui.registration.RegistrationFragment
import me.obvalor.auth.ui.resetPassword.ResetPasswordFragment
import me.obvalor.auth.ui.termsOfUse.TermsOfUseFragment
import me.obvalor.auth.ui.welcome.WelcomeFragment
import me.obvalor.core.CR_APP
import me.obvalor.core.CR_APP_HOLDER
import me.obvalor.core.CR_APP_ROUTER
import me.obvalor.core.IAppActivity
import me.obvalor.core.KOIN_SERVER_URL
import me.obvalor.core.LoadingDialog
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Success
import me.obvalor.core.navigation.GPRouter
import me.obvalor.core.navigation.Screens
import me.obvalor.main.MainFragment
import me.obvalor.main.MainViewModel
import me.obvalor.notification.FirebaseRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import me.obvalor.custom.Input
import me.obvalor.network.networkModule
import me.obvalor.notifications.notificationsModule
import me.obvalor.notifications.ui.core.NotificationsFragment
import me.obvalor.notifications.ui.flow.NotificationsFlowFragment
import me.obvalor.notifications.ui.notificationDetail.NotificationDetailFragment
import me.obvalor.model.NotificationData
import me.obvalor.pincode.pinCodeModule
import me.obvalor.stubserver.StubServer
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Until the lead's start (App, AppActivity, ScreenFactory) is in the build: the backend stand-in,
 * Koin with this part's modules and the network module, and a host activity that shows the app
 * router's screens, as AppActivity does.
 */
class AuthHost {
    val server = StubServer().start()
    private lateinit var controller: ActivityController<HostActivity>
    val activity: HostActivity get() = controller.get()

    fun start(first: Screen): AuthHost {
        val app = RuntimeEnvironment.getApplication()
        // As App does, with the pure-Java memory and transcoder that run off a device.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build(), null, false)
        startKoin {
            androidContext(app)
            modules(listOf(hostModule(server.url), networkModule, authModule, pinCodeModule, notificationsModule))
        }
        val config = runBlocking { AppRepository(org.koin.core.context.GlobalContext.get().get()).initialize() }
        org.koin.core.context.GlobalContext.get().get<SharedPrefsManager>().saveConfig((config as Success).data)
        controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        appRouter.newRootScreen(first)
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.container) != null }
        return this
    }

    val appRouter: GPRouter get() = org.koin.core.context.GlobalContext.get().get(named(CR_APP_ROUTER))

    fun stop() {
        try {
            if (::controller.isInitialized) controller.pause().stop().destroy()
        } finally {
            stopKoin()
            server.stop()
        }
    }

    /** Runs the main looper until [done] holds; network answers come back on other threads. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun idle() = idleUntil { true }

    /** The deepest fragment shown in the activity's container. */
    fun top(): Fragment? {
        var fragment = activity.supportFragmentManager.findFragmentById(R.id.container)
        while (fragment != null) {
            fragment = fragment.childFragmentManager.findFragmentById(R.id.container) ?: return fragment
        }
        return null
    }

    inline fun <reified T : Fragment> waitFor(): T {
        idleUntil { top() is T }
        return top() as T
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** A dialog fragment shown by any fragment of the activity. */
    inline fun <reified T : Fragment> waitForDialog(): T {
        idleUntil { allFragments().any { it is T && it.view != null } }
        return allFragments().first { it is T } as T
    }

    fun allFragments(fm: androidx.fragment.app.FragmentManager = activity.supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    fun click(id: Int, root: View = activity.window.decorView) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    fun type(id: Int, text: String, root: View = activity.window.decorView) {
        val field = root.findViewById<View>(id)
        (field as? Input)?.editText?.setText(text) ?: (field as EditText).setText(text)
        idle()
    }

    /** Every text shown in the activity's window, snackbars included. */
    fun texts(root: View = activity.window.decorView): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun waitForText(text: String) = idleUntil { text in texts() }

    /** Clicks the row or button that shows [text]. */
    fun clickText(text: String, root: View = activity.window.decorView) {
        idleUntil { text in texts(root) }
        var view: View = find(root) { it is TextView && it.text.toString() == text }!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    private fun find(root: View, test: (View) -> Boolean): View? = when {
        test(root) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), test) }
        else -> null
    }

    /** Another member's call to the backend stand-in, as that member's own app would make it. */
    fun callAs(username: String, password: String, path: String, form: Map<String, String>) {
        fun post(path: String, form: Map<String, String>, token: String?): String {
            val connection = java.net.URL(server.url + path).openConnection() as java.net.HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            connection.outputStream.use { out ->
                out.write(form.entries.joinToString("&") { (k, v) -> k + "=" + java.net.URLEncoder.encode(v, "UTF-8") }.toByteArray())
            }
            check(connection.responseCode == 200) { connection.errorStream?.reader()?.readText() ?: "${connection.responseCode}" }
            return connection.inputStream.reader().readText()
        }
        val token = Regex("\"token\":\"([^\"]+)\"").find(post("auth/login", mapOf("username" to username, "password" to password), null))!!.groupValues[1]
        post(path, form, token)
    }

    /** The main tabs as the app's screen, with the home tab's flow open in them. */
    fun waitForMainTabs(): MainFragment {
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is MainFragment && top() is ElsewhereFragment }
        return activity.supportFragmentManager.findFragmentById(R.id.container) as MainFragment
    }

    /** The name of the other part's screen that the app router shows. */
    fun elsewhere(): String = waitFor<ElsewhereFragment>().requireArguments().getString("name")!!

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
        private fun hostModule(url: String) = module {
            single { AccountManager(get()) }
            single { SharedPrefsManager(get(), get()) }
            single(named(KOIN_SERVER_URL)) { url }
            single(named(CR_APP)) { Cicerone.create(GPRouter(null)) }
            single(named(CR_APP_ROUTER)) { get<Cicerone<GPRouter>>(named(CR_APP)).router }
            single(named(CR_APP_HOLDER)) { get<Cicerone<GPRouter>>(named(CR_APP)).navigatorHolder }
            single<Screens> { screens() }
            single { FirebaseAnalytics.getInstance(get()) }
            single { FirebaseRepository(get(), get()) }
            viewModel { MainViewModel(get(), get(), get()) }
        }

        /** This part's entries of the screen factory; other parts' screens are recorded by name. */
        private fun screens(): Screens = java.lang.reflect.Proxy.newProxyInstance(
            Screens::class.java.classLoader, arrayOf(Screens::class.java)
        ) { _, method, args ->
            when (method.name) {
                "authFlow" -> AuthFragment.AuthFragmentFactory()
                "authWelcome" -> WelcomeFragment.WelcomeFragmentFactory()
                "authLogin" -> LoginFragment.LoginFragmentFactory()
                "authRegistration" -> RegistrationFragment.RegistrationFragmentFactory()
                "mainFlow" -> MainFragment.Screen
                "resetPassword" -> ResetPasswordFragment.ResetPasswordFragmentFactory
                "termsOfUse" -> TermsOfUseFragment.TermsOfUseFragmentFactory
                "notificationsFlow" -> NotificationsFlowFragment.NotificationsFlowScreen
                "notifications" -> NotificationsFragment.NotificationsFragmentFactory
                "notificationDetail" -> NotificationDetailFragment.NotificationDetailScreen(args[0] as NotificationData)
                "hashCode" -> 0
                "equals" -> false
                "toString" -> "Screens"
                else -> Elsewhere(method.name)
            }
        } as Screens
    }
}

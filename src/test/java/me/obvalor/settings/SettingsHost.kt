package me.obvalor.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import kotlinx.coroutines.runBlocking
import me.obvalor.AppRepository
import me.obvalor.FragmentNavigator
import me.obvalor.R
import me.obvalor.auth.data.AuthRepository
import me.obvalor.core.CR_APP
import me.obvalor.core.CR_APP_HOLDER
import me.obvalor.core.CR_APP_ROUTER
import me.obvalor.core.CR_MAIN_ROUTER
import me.obvalor.core.IAppActivity
import me.obvalor.core.KOIN_SERVER_URL
import me.obvalor.core.LoadingDialog
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.VerificationStatus
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Success
import me.obvalor.core.navigation.GPRouter
import me.obvalor.core.navigation.Screens
import me.obvalor.network.networkModule
import me.obvalor.pincode.pinCodeModule
import me.obvalor.settings.ui.address.AddressFragment
import me.obvalor.settings.ui.contact.email.EmailFragment
import me.obvalor.settings.ui.contact.phone.PhoneSettingsFragment
import me.obvalor.settings.ui.core.SettingsFragment
import me.obvalor.settings.ui.deleteAccount.DeleteAccountFragment
import me.obvalor.settings.ui.faq.FaqFragment
import me.obvalor.settings.ui.feeSettings.FeeSettingsFragment
import me.obvalor.settings.ui.flow.SettingsFlowFragment
import me.obvalor.settings.ui.languageTimeZone.LocalizationFragment
import me.obvalor.settings.ui.obvaLorVerified.ObvaLorVerifiedFragment
import me.obvalor.settings.ui.password.PasswordFragment
import me.obvalor.settings.ui.privacyPolicy.PrivacyPolicyFragment
import me.obvalor.settings.ui.support.ContactSupportFragment
import me.obvalor.settings.ui.termsOfService.TermsOfServiceFragment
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
import org.robolectric.shadows.ShadowDialog
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Until the lead's start (App, AppActivity, ScreenFactory) is in the build: the backend stand-in,
 * Koin with the settings, network and PIN modules, and a host activity that shows the app router's
 * screens as AppActivity does, starting at the settings flow as the settings tab opens it.
 */
class SettingsHost {
    val server = StubServer().start()
    private lateinit var controller: ActivityController<HostActivity>
    val activity: HostActivity get() = controller.get()
    val koin get() = GlobalContext.get()
    val appRouter: GPRouter get() = koin.get(named(CR_APP_ROUTER))

    init {
        // As App does, with the pure-Java memory and transcoder that run off a device.
        val app = RuntimeEnvironment.getApplication()
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build(), null, false)
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(listOf(hostModule(server.url), networkModule, pinCodeModule, settingsModule))
        }
        val config = runBlocking { AppRepository(koin.get()).initialize() }
        koin.get<SharedPrefsManager>().saveConfig((config as Success).data)
    }

    /** Signs [username] in through the app's own repository, as the sign-in screen does. */
    fun login(username: String, password: String = PASSWORD) = runBlocking {
        val result = AuthRepository(koin.get(), koin.get(), koin.get()).login("", "", username, password)
        assertTrue("login failed: $result", result is Success)
    }

    /** Opens the settings tab's flow and waits for its first screen, the settings hub. */
    fun start(): SettingsFragment {
        controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        appRouter.newRootScreen(SettingsFlowFragment.Factory)
        return waitFor()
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

    /** The deepest fragment shown in a navigator container. */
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

    fun view(id: Int): View = top()!!.requireView().findViewById(id)

    fun text(id: Int): String = (view(id) as TextView).text.toString()

    /** Whether a text view in any window of the app shows [text] (snackbars and dialogs included). */
    fun shows(text: String): Boolean = windows().any { find(it) { view -> view is TextView && view.text.toString() == text } != null }

    /** The first view of [id] in the windows, the newest window first (dialogs and sheets included). */
    fun <T : View> anyView(id: Int): T = windows().firstNotNullOf { it.findViewById<T>(id) }

    fun click(id: Int) = click(view(id))

    fun click(view: View) {
        view.performClick()
        idleUntil { true }
    }

    fun type(id: Int, text: String) = type(view(id) as TextView, text)

    fun type(view: TextView, text: String) {
        view.text = text
        idleUntil { true }
    }

    /** Answers the image pick that the screen started with a picked file, as the gallery would. */
    fun pickImage(name: String) {
        val file = File(activity.cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idleUntil { true }
    }

    /** Clicks the row of [list] at [position] once it is laid out. */
    fun clickRow(list: RecyclerView, position: Int) {
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        click(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /** The activity's window and every dialog shown on it, the newest first. */
    private fun windows(): List<View> =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }).reversed()

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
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
        override fun getFragment(): Fragment = Shown().apply { arguments = Bundle().apply { putString("name", name) } }

        class Shown : Fragment()
    }

    /** The name of the other part's screen on top, if one is. */
    fun elsewhere(): String? = (top() as? Elsewhere.Shown)?.arguments?.getString("name")

    companion object {
        const val PASSWORD = "secret-pass"

        private fun hostModule(url: String) = module {
            single { AccountManager(get()) }
            single { SharedPrefsManager(get(), get()) }
            single { get<android.content.Context>().resources }
            single { FirebaseAnalytics.getInstance(get()) }
            single(named(KOIN_SERVER_URL)) { url }
            single(named(CR_APP)) { Cicerone.create(GPRouter(null)) }
            single(named(CR_APP_ROUTER)) { get<Cicerone<GPRouter>>(named(CR_APP)).router }
            single<Router>(named(CR_MAIN_ROUTER)) { get<GPRouter>(named(CR_APP_ROUTER)) }
            single(named(CR_APP_HOLDER)) { get<Cicerone<GPRouter>>(named(CR_APP)).navigatorHolder }
            single<Screens> { screens() }
        }

        /** The settings entries of the screen factory; other parts' screens are recorded by name. */
        private fun screens(): Screens = java.lang.reflect.Proxy.newProxyInstance(
            Screens::class.java.classLoader, arrayOf(Screens::class.java)
        ) { _, method, args ->
            when (method.name) {
                "settingsFlow" -> SettingsFlowFragment.Factory
                "settings" -> SettingsFragment.SettingsFragmentFactory()
                "address" -> AddressFragment.AddressFragmentFactory
                "email" -> EmailFragment.EmailFragmentFactory
                "phone" -> PhoneSettingsFragment.PhoneSettingsFragmentFactory
                "password" -> PasswordFragment.PasswordFragmentFactory
                "feeSettings" -> FeeSettingsFragment.FragmentFactory
                "localization" -> LocalizationFragment.LocalizationFragmentFactory
                "obvaLorVerified" -> ObvaLorVerifiedFragment.ObvaLorVerifiedScreen(args[0] as VerificationStatus?)
                "contactSupport" -> ContactSupportFragment.ContactSupportFragmentFactory
                "faq" -> FaqFragment.FaqFragmentFactory
                "privacyPolicy" -> PrivacyPolicyFragment.Factory
                "termsOfService" -> TermsOfServiceFragment.Screen
                "deleteAccount" -> DeleteAccountFragment.Factory
                "hashCode" -> 0
                "equals" -> false
                "toString" -> "Screens"
                else -> Elsewhere(method.name)
            }
        } as Screens
    }
}

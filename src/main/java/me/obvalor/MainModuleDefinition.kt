package me.obvalor

import android.content.Context
import android.content.res.Resources
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import me.obvalor.core.BaseViewModel
import me.obvalor.core.CR_APP
import me.obvalor.core.CR_APP_HOLDER
import me.obvalor.core.CR_APP_ROUTER
import me.obvalor.core.DEEP_LINK_HOST
import me.obvalor.core.DEEP_LINK_HOST_WWW
import me.obvalor.core.KOIN_SERVER_URL
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.core.navigation.GPRouter
import me.obvalor.core.navigation.Screens
import me.obvalor.main.MainViewModel
import me.obvalor.notification.FirebaseRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.core.time.measureDurationForResult
import org.koin.experimental.builder.createInstance
import org.koin.experimental.builder.getArguments
import org.koin.ext.getFullName
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder

/**
 * The module is passed in by mainModule, and each block below adds one definition to it.
 */
internal object MainModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        //Navigation
        // The router and holder below are both read from this one instance, so changing what is
        // built here changes both of them.
        module.single<Cicerone<GPRouter>>(named(CR_APP)) { Cicerone.create(GPRouter(null)) }

        // The router is read from the CR_APP holder rather than built anew, so it is the same
        // GPRouter that the holder wraps. The cast holds only while that holder is created with a
        // GPRouter.
        module.single<GPRouter>(named(CR_APP_ROUTER)) {
            (get(Cicerone::class, named(CR_APP), null) as Cicerone<*>).router as GPRouter
        }

        // This comes from the same CR_APP holder as the router, so the two stay paired. Since the
        // holder is Single, asking for either one first creates it only once.
        module.single<NavigatorHolder>(named(CR_APP_HOLDER)) {
            (get(Cicerone::class, named(CR_APP), null) as Cicerone<*>).navigatorHolder
        }

        // Three String definitions share one type and differ only by qualifier. Every lookup must
        // pass the matching qualifier, or the three cannot be told apart.
        // A setting: the system property points the app at another server, such as a local stand-in.
        module.single<String>(named(KOIN_SERVER_URL)) {
            System.getProperty("obvalor.server.url", "https://api.service.example/api/app/v1/")
        }

        module.single<String>(named(DEEP_LINK_HOST)) { "service.example" }

        // This is registered next to DEEP_LINK_HOST so that both host forms, with and without the
        // www prefix, are available.
        module.single<String>(named(DEEP_LINK_HOST_WWW)) { "www.service.example" }

        // A Context definition must be resolvable when Resources is first requested. The result is
        // then kept as Single.
        module.single<Resources> {
            (get(Context::class, null, null) as Context).getResources()
        }

        module.single<FirebaseCrashlytics> { FirebaseCrashlytics.getInstance() }

        // The analytics instance is obtained from the resolved Context once and shared as Single.
        module.single<FirebaseAnalytics> {
            FirebaseAnalytics.getInstance(get(Context::class, null, null) as Context)
        }

        // This is Factory, unlike the shared definitions around it, so every request gets a new
        // AppRepository.
        module.factory<AppRepository> { instantiate<AppRepository>() }

        module.single<AccountManager> { instantiate<AccountManager>() }

        module.single<FirebaseRepository> { instantiate<FirebaseRepository>() }

        module.single<SharedPrefsManager> { instantiate<SharedPrefsManager>() }

        // A factory definition marked as a view model, so that by viewModel() finds it.
        module.viewModel<AppViewModel> { instantiate<AppViewModel>() }

        // This follows the same pattern as AppViewModel.
        module.viewModel<MainViewModel> { instantiate<MainViewModel>() }

        // Requests for Screens receive a ScreenFactory, so callers depend only on the Screens type.
        module.single<Screens> { instantiate<ScreenFactory>() }

        // An empty anonymous subclass of BaseViewModel is returned here. Being Factory, each
        // request gets a fresh one.
        module.viewModel<BaseViewModel> { object : BaseViewModel() {} }
    }

    // Builds T through its first public constructor, resolving the arguments from the scope
    // and logging the timings when the logger runs at debug level.
    private inline fun <reified T : Any> Scope.instantiate(): T {
        val kClass = T::class
        // The level is checked before the message is built, so no string work happens outside
        // debug.
        if (getKoin().logger.level == Level.DEBUG) {
            getKoin().logger.debug("!- creating class:" + kClass.getFullName())
        }
        // The JVM returns constructors in no set order, so a class built here should have exactly
        // one public constructor. A class with none, such as an interface, throws instead.
        val constructor = kClass.java.constructors.firstOrNull()
            ?: error("No constructor found for class '" + kClass.getFullName() + "'")
        // Argument resolution is timed only at debug level; otherwise the same call runs without
        // timing.
        val args = if (getKoin().logger.level == Level.DEBUG) {
            val (result, duration) = measureDurationForResult { getArguments(constructor, this) }
            getKoin().logger.debug("!- got arguments in $duration ms")
            result
        } else {
            getArguments(constructor, this)
        }
        // Construction is timed the same way, so the debug and non-debug paths must keep calling
        // with identical arguments.
        val instance = if (getKoin().logger.level == Level.DEBUG) {
            val (result, duration) = measureDurationForResult { createInstance(args, constructor) }
            getKoin().logger.debug("!- created instance in $duration ms")
            result
        } else {
            createInstance(args, constructor)
        }
        // The cast holds because the constructor was taken from T's own class.
        return instance as T
    }
}

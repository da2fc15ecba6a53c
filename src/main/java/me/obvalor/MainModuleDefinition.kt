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
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.core.module.addDefinition
import org.koin.core.parameter.DefinitionParameters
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
        val routerHolderScope = module.rootScope
        // The router and holder below are both read from this one instance, so changing what is
        // built here changes both of them.
        module.definitions.addDefinition(
            BeanDefinition(
                routerHolderScope,
                Cicerone::class,
                named(CR_APP),
                { _: Scope, _: DefinitionParameters -> Cicerone.create(GPRouter(null)) },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // The router is read from the CR_APP holder rather than built anew, so it is the same
        // GPRouter that the holder wraps. The cast holds only while that holder is created with a
        // GPRouter.
        val routerScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                routerScope,
                GPRouter::class,
                named(CR_APP_ROUTER),
                { scope: Scope, _: DefinitionParameters ->
                    (scope.get(Cicerone::class, named(CR_APP), null) as Cicerone<*>).router as GPRouter
                },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // This comes from the same CR_APP holder as the router, so the two stay paired. Since the
        // holder is Single, asking for either one first creates it only once.
        val navigatorHolderScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                navigatorHolderScope,
                NavigatorHolder::class,
                named(CR_APP_HOLDER),
                { scope: Scope, _: DefinitionParameters ->
                    (scope.get(Cicerone::class, named(CR_APP), null) as Cicerone<*>).navigatorHolder
                },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // Three String definitions share one type and differ only by qualifier. Every lookup must
        // pass the matching qualifier, or the three cannot be told apart.
        val serverUrlScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                serverUrlScope,
                String::class,
                named(KOIN_SERVER_URL),
                // A setting: the system property points the app at another server, such as a local stand-in.
                { _: Scope, _: DefinitionParameters ->
                    System.getProperty("obvalor.server.url", "https://api.service.example/api/app/v1/")
                },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        val deepLinkHostScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                deepLinkHostScope,
                String::class,
                named(DEEP_LINK_HOST),
                { _: Scope, _: DefinitionParameters -> "service.example" },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // This is registered next to DEEP_LINK_HOST so that both host forms, with and without the
        // www prefix, are available.
        val deepLinkHostWwwScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                deepLinkHostWwwScope,
                String::class,
                named(DEEP_LINK_HOST_WWW),
                { _: Scope, _: DefinitionParameters -> "www.service.example" },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // A Context definition must be resolvable when Resources is first requested. The result is
        // then kept as Single.
        val resourcesScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                resourcesScope,
                Resources::class,
                null,
                { scope: Scope, _: DefinitionParameters ->
                    (scope.get(Context::class, null, null) as Context).getResources()
                },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        val crashlyticsScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                crashlyticsScope,
                FirebaseCrashlytics::class,
                null,
                { _: Scope, _: DefinitionParameters -> FirebaseCrashlytics.getInstance() },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // The analytics instance is obtained from the resolved Context once and shared as Single.
        val analyticsScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                analyticsScope,
                FirebaseAnalytics::class,
                null,
                { scope: Scope, _: DefinitionParameters ->
                    FirebaseAnalytics.getInstance(scope.get(Context::class, null, null) as Context)
                },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // This is Factory, unlike the shared definitions around it, so every request gets a new
        // AppRepository.
        val appRepositoryScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                appRepositoryScope,
                AppRepository::class,
                null,
                { scope: Scope, _: DefinitionParameters -> scope.instantiate<AppRepository>() },
                Kind.Factory,
                emptyList(),
                module.makeOptions(false),
            )
        )

        val accountManagerScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                accountManagerScope,
                AccountManager::class,
                null,
                { scope: Scope, _: DefinitionParameters -> scope.instantiate<AccountManager>() },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        val firebaseRepositoryScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                firebaseRepositoryScope,
                FirebaseRepository::class,
                null,
                { scope: Scope, _: DefinitionParameters -> scope.instantiate<FirebaseRepository>() },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        val sharedPrefsScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                sharedPrefsScope,
                SharedPrefsManager::class,
                null,
                { scope: Scope, _: DefinitionParameters -> scope.instantiate<SharedPrefsManager>() },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // The definition is kept in a local so that the very same object is passed both to the
        // scope registration and to the call after it.
        val appViewModelScope = module.rootScope
        val appViewModelDefinition = BeanDefinition(
            appViewModelScope,
            AppViewModel::class,
            null,
            { scope: Scope, _: DefinitionParameters -> scope.instantiate<AppViewModel>() },
            Kind.Factory,
            emptyList(),
            module.makeOptions(false)
        )
        module.definitions.addDefinition(appViewModelDefinition)
        appViewModelDefinition.setIsViewModel()

        // This follows the same pattern as AppViewModel: one definition object is registered, then
        // passed on.
        val mainViewModelScope = module.rootScope
        val mainViewModelDefinition = BeanDefinition(
            mainViewModelScope,
            MainViewModel::class,
            null,
            { scope: Scope, _: DefinitionParameters -> scope.instantiate<MainViewModel>() },
            Kind.Factory,
            emptyList(),
            module.makeOptions(false)
        )
        module.definitions.addDefinition(mainViewModelDefinition)
        mainViewModelDefinition.setIsViewModel()

        // Requests for Screens receive a ScreenFactory, so callers depend only on the Screens type.
        val screensScope = module.rootScope
        module.definitions.addDefinition(
            BeanDefinition(
                screensScope,
                Screens::class,
                null,
                { scope: Scope, _: DefinitionParameters -> scope.instantiate<ScreenFactory>() },
                Kind.Single,
                emptyList(),
                module.makeOptions(false, false),
            )
        )

        // An empty anonymous subclass of BaseViewModel is returned here. Being Factory, each
        // request gets a fresh one.
        val baseViewModelScope = module.rootScope
        val baseViewModelDefinition = BeanDefinition(
            baseViewModelScope,
            BaseViewModel::class,
            null,
            { _: Scope, _: DefinitionParameters -> object : BaseViewModel() {} },
            Kind.Factory,
            emptyList(),
            module.makeOptions(false)
        )
        module.definitions.addDefinition(baseViewModelDefinition)
        baseViewModelDefinition.setIsViewModel()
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

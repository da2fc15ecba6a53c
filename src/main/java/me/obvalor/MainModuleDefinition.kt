package me.obvalor

import android.content.Context
import android.content.res.Resources
import com.google.firebase.analytics.FirebaseAnalytics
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
import me.obvalor.notification.GPFirebaseRepository

/**
 * The module is passed in by mainModule, and each block below adds one definition to it.
 */
internal object MainModuleDefinition : (k.a.c.h.a) -> Unit {
    override fun invoke(module: k.a.c.h.a) {
        //Navigation
        val routerHolderScope = module.b()
        // The router and holder below are both read from this one instance, so changing what is
        // built here changes both of them.
        k.a.c.l.c.g(
            routerHolderScope,
            k.a.c.e.a(
                routerHolderScope,
                l.a.a.b::class,
                k.a.c.j.b.b(CR_APP),
                { _: k.a.c.l.a, _: k.a.c.i.a -> l.a.a.b.b(GPRouter(null)) },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // The router is read from the CR_APP holder rather than built anew, so it is the same
        // GPRouter that the holder wraps. The cast holds only while that holder is created with a
        // GPRouter.
        val routerScope = module.b()
        k.a.c.l.c.g(
            routerScope,
            k.a.c.e.a(
                routerScope,
                GPRouter::class,
                k.a.c.j.b.b(CR_APP_ROUTER),
                { scope: k.a.c.l.a, _: k.a.c.i.a ->
                    (scope.h(l.a.a.b::class, k.a.c.j.b.b(CR_APP), null) as l.a.a.b<*>).d() as GPRouter
                },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // This comes from the same CR_APP holder as the router, so the two stay paired. Since the
        // holder is Single, asking for either one first creates it only once.
        val navigatorHolderScope = module.b()
        k.a.c.l.c.g(
            navigatorHolderScope,
            k.a.c.e.a(
                navigatorHolderScope,
                l.a.a.e::class,
                k.a.c.j.b.b(CR_APP_HOLDER),
                { scope: k.a.c.l.a, _: k.a.c.i.a ->
                    (scope.h(l.a.a.b::class, k.a.c.j.b.b(CR_APP), null) as l.a.a.b<*>).c()
                },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // Three String definitions share one type and differ only by qualifier. Every lookup must
        // pass the matching qualifier, or the three cannot be told apart.
        val serverUrlScope = module.b()
        k.a.c.l.c.g(
            serverUrlScope,
            k.a.c.e.a(
                serverUrlScope,
                String::class,
                k.a.c.j.b.b(KOIN_SERVER_URL),
                { _: k.a.c.l.a, _: k.a.c.i.a -> "https://api.service.example/api/app/v1/" },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        val deepLinkHostScope = module.b()
        k.a.c.l.c.g(
            deepLinkHostScope,
            k.a.c.e.a(
                deepLinkHostScope,
                String::class,
                k.a.c.j.b.b(DEEP_LINK_HOST),
                { _: k.a.c.l.a, _: k.a.c.i.a -> "service.example" },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // This is registered next to DEEP_LINK_HOST so that both host forms, with and without the
        // www prefix, are available.
        val deepLinkHostWwwScope = module.b()
        k.a.c.l.c.g(
            deepLinkHostWwwScope,
            k.a.c.e.a(
                deepLinkHostWwwScope,
                String::class,
                k.a.c.j.b.b(DEEP_LINK_HOST_WWW),
                { _: k.a.c.l.a, _: k.a.c.i.a -> "www.service.example" },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // A Context definition must be resolvable when Resources is first requested. The result is
        // then kept as Single.
        val resourcesScope = module.b()
        k.a.c.l.c.g(
            resourcesScope,
            k.a.c.e.a(
                resourcesScope,
                Resources::class,
                null,
                { scope: k.a.c.l.a, _: k.a.c.i.a ->
                    (scope.h(Context::class, null, null) as Context).getResources()
                },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        val crashlyticsScope = module.b()
        k.a.c.l.c.g(
            crashlyticsScope,
            k.a.c.e.a(
                crashlyticsScope,
                com.google.firebase.crashlytics.c::class,
                null,
                { _: k.a.c.l.a, _: k.a.c.i.a -> com.google.firebase.crashlytics.c.a() },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // The analytics instance is obtained from the resolved Context once and shared as Single.
        val analyticsScope = module.b()
        k.a.c.l.c.g(
            analyticsScope,
            k.a.c.e.a(
                analyticsScope,
                FirebaseAnalytics::class,
                null,
                { scope: k.a.c.l.a, _: k.a.c.i.a ->
                    FirebaseAnalytics.getInstance(scope.h(Context::class, null, null) as Context)
                },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // This is Factory, unlike the shared definitions around it, so every request gets a new
        // AppRepository.
        val appRepositoryScope = module.b()
        k.a.c.l.c.g(
            appRepositoryScope,
            k.a.c.e.a(
                appRepositoryScope,
                AppRepository::class,
                null,
                { scope: k.a.c.l.a, _: k.a.c.i.a -> scope.instantiate<AppRepository>() },
                k.a.c.e.e.Factory,
                emptyList(),
                k.a.c.h.a.e(module, false, false, 2, null),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        val accountManagerScope = module.b()
        k.a.c.l.c.g(
            accountManagerScope,
            k.a.c.e.a(
                accountManagerScope,
                AccountManager::class,
                null,
                { scope: k.a.c.l.a, _: k.a.c.i.a -> scope.instantiate<AccountManager>() },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        val firebaseRepositoryScope = module.b()
        k.a.c.l.c.g(
            firebaseRepositoryScope,
            k.a.c.e.a(
                firebaseRepositoryScope,
                GPFirebaseRepository::class,
                null,
                { scope: k.a.c.l.a, _: k.a.c.i.a -> scope.instantiate<GPFirebaseRepository>() },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        val sharedPrefsScope = module.b()
        k.a.c.l.c.g(
            sharedPrefsScope,
            k.a.c.e.a(
                sharedPrefsScope,
                SharedPrefsManager::class,
                null,
                { scope: k.a.c.l.a, _: k.a.c.i.a -> scope.instantiate<SharedPrefsManager>() },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // The definition is kept in a local so that the very same object is passed both to the
        // scope registration and to the call after it.
        val appViewModelScope = module.b()
        val appViewModelDefinition = k.a.c.e.a(
            appViewModelScope,
            AppViewModel::class,
            null,
            { scope: k.a.c.l.a, _: k.a.c.i.a -> scope.instantiate<AppViewModel>() },
            k.a.c.e.e.Factory,
            emptyList(),
            k.a.c.h.a.e(module, false, false, 2, null),
            null,
            null,
            384,
            null
        )
        k.a.c.l.c.g(appViewModelScope, appViewModelDefinition, false, 2, null)
        k.a.b.a.d.a.a(appViewModelDefinition)

        // This follows the same pattern as AppViewModel: one definition object is registered, then
        // passed on.
        val mainViewModelScope = module.b()
        val mainViewModelDefinition = k.a.c.e.a(
            mainViewModelScope,
            MainViewModel::class,
            null,
            { scope: k.a.c.l.a, _: k.a.c.i.a -> scope.instantiate<MainViewModel>() },
            k.a.c.e.e.Factory,
            emptyList(),
            k.a.c.h.a.e(module, false, false, 2, null),
            null,
            null,
            384,
            null
        )
        k.a.c.l.c.g(mainViewModelScope, mainViewModelDefinition, false, 2, null)
        k.a.b.a.d.a.a(mainViewModelDefinition)

        // Requests for Screens receive a ScreensImpl, so callers depend only on the Screens type.
        val screensScope = module.b()
        k.a.c.l.c.g(
            screensScope,
            k.a.c.e.a(
                screensScope,
                Screens::class,
                null,
                { scope: k.a.c.l.a, _: k.a.c.i.a -> scope.instantiate<ScreensImpl>() },
                k.a.c.e.e.Single,
                emptyList(),
                module.d(false, false),
                null,
                null,
                384,
                null
            ),
            false,
            2,
            null
        )

        // An empty anonymous subclass of BaseViewModel is returned here. Being Factory, each
        // request gets a fresh one.
        val baseViewModelScope = module.b()
        val baseViewModelDefinition = k.a.c.e.a(
            baseViewModelScope,
            BaseViewModel::class,
            null,
            { _: k.a.c.l.a, _: k.a.c.i.a -> object : BaseViewModel() {} },
            k.a.c.e.e.Factory,
            emptyList(),
            k.a.c.h.a.e(module, false, false, 2, null),
            null,
            null,
            384,
            null
        )
        k.a.c.l.c.g(baseViewModelScope, baseViewModelDefinition, false, 2, null)
        k.a.b.a.d.a.a(baseViewModelDefinition)
    }

    // Builds T through its first public constructor, resolving the arguments from the scope
    // and logging the timings when the logger runs at debug level.
    private inline fun <reified T : Any> k.a.c.l.a.instantiate(): T {
        val kClass = T::class
        // The level is checked before the message is built, so no string work happens outside
        // debug.
        if (l().d().e() == k.a.c.g.b.DEBUG) {
            l().d().b("!- creating class:" + k.a.f.a.a(kClass))
        }
        // The JVM returns constructors in no set order, so a class built here should have exactly
        // one public constructor. A class with none, such as an interface, throws instead.
        val constructor = kClass.java.constructors.firstOrNull()
            ?: error("No constructor found for class '" + k.a.f.a.a(kClass) + "'")
        // Argument resolution is timed only at debug level; otherwise the same call runs without
        // timing.
        val args = if (l().d().e() == k.a.c.g.b.DEBUG) {
            val (result, duration) = k.a.c.m.a.b { k.a.e.a.a.b(constructor, this) }
            l().d().b("!- got arguments in $duration ms")
            result
        } else {
            k.a.e.a.a.b(constructor, this)
        }
        // Construction is timed the same way, so the debug and non-debug paths must keep calling
        // with identical arguments.
        val instance = if (l().d().e() == k.a.c.g.b.DEBUG) {
            val (result, duration) = k.a.c.m.a.b { k.a.e.a.a.a(args, constructor) }
            l().d().b("!- created instance in $duration ms")
            result
        } else {
            k.a.e.a.a.a(args, constructor)
        }
        // The cast holds because the constructor was taken from T's own class.
        return instance as T
    }
}

/*
 * Sets up process-wide services once, before any activity runs: multidex is installed as the base
 * context attaches, then onCreate registers fonts, the Fresco image pipeline, Stetho, a Timber
 * tree, the Koin dependency graph and the internet availability checker.
 */
package me.obvalor

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.stetho.Stetho
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker
import me.obvalor.auth.authModule
import me.obvalor.di.getAppModule
import me.obvalor.font.FontHelper
import me.obvalor.network.networkModule
import me.obvalor.notifications.notificationsModule
import me.obvalor.pincode.pinCodeModule
import me.obvalor.settings.settingsModule
import me.obvalor.transaction.getTransactionModule
import me.obvalor.withdrawal.getWithdrawalModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class App : MultiDexApplication() {

    private fun initFonts() {
        FontHelper.with(applicationContext).apply {
            regular("Poppins-Regular.ttf")
            black("Poppins-Black.ttf")
            medium("Poppins-Medium.ttf")
            light("Poppins-Light.ttf")
            install()
        }
    }

    private fun initConfiguredLibrary() {
        // Downsampling lets Fresco decode large images at a reduced size rather than only scaling
        // them, which lowers memory use.
        val config = ImagePipelineConfig.newBuilder(this)
            .apply { setDownsampleEnabled(true) }
            .build()
        Fresco.initialize(this, config)
    }

    private fun plantLogTree() {
        Timber.plant(CrashlyticsTree())
    }

    private fun initStetho() {
        val si = Stetho.newInitializerBuilder(this)
            .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
            .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
            .build()
        Stetho.initialize(si)
    }


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // before any other code needs them.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        initFonts()
        initConfiguredLibrary()
        initStetho()
        plantLogTree()

        // The module list is the whole graph that activities inject from, such as AppActivity's
        // NavigatorHolder, AccountManager and view model.
        startKoin {
            androidContext(this@App)
            modules(
                listOf(
                    mainModule,
                    networkModule,
                    authModule,
                    getAppModule(),
                    settingsModule,
                    getTransactionModule(),
                    getWithdrawalModule(),
                    notificationsModule,
                    pinCodeModule
                )
            )
        }
        // The checker must be initialised here because AppActivity fetches it with getInstance()
        // when it is constructed.
        InternetAvailabilityChecker.init(this)
    }
}

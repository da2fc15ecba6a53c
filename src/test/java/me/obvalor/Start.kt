package me.obvalor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.util.concurrent.TimeUnit
import me.obvalor.stubserver.StubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the backend stand-in on this machine, then the app under Robolectric as its manifest
 * declares it (App, then AppActivity from the launcher intent, or from the VIEW intent of -Dstart.link),
 * lets the splash finish, prints the texts on screen and writes a PNG of the window to target/start.png.
 * Run it with `mvn -B test -Dtest=Start`; it is no test of its own and stays out of the plain `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Start {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer().start()
            System.setProperty("obvalor.server.url", server.url)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            stopKoin()
            server.stop()
        }
    }

    @Test
    fun start() {
        val link = System.getProperty("start.link")
        val intent = if (link.isNullOrEmpty()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))
        startFirebase()
        val activity = Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()

        // The splash, the config call and the first screen run on the main looper and on the network
        // threads: time is let pass until the screen has settled.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }

        val root = activity.window.decorView
        println("Texts on screen:")
        texts(root).forEach { println("  $it") }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to ${file.absolutePath}")
    }

    // Android runs the manifest's FirebaseInitProvider before the app starts; Robolectric doesn't, so the
    // start asks for the provider, as the platform would.
    private fun startFirebase() {
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("me.obvalor.firebaseinitprovider")?.close()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

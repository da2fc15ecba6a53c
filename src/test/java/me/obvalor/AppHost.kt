package me.obvalor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.obvalor.auth.data.AuthRepository
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.core.CR_APP_ROUTER
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Success
import me.obvalor.core.navigation.GPRouter
import me.obvalor.core.navigation.Screens
import me.obvalor.custom.Input
import me.obvalor.main.MainFragment
import me.obvalor.stubserver.StubServer
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import ru.terrakok.cicerone.Screen

/**
 * The app as its manifest starts it, for the tests: the backend stand-in on this machine, App (which
 * Robolectric makes from the manifest, with every Koin module), then AppActivity from an intent.
 * Make it in a field of the test, so that the server's address is set before App's modules read it.
 */
class AppHost {
    val server = StubServer().start().also { System.setProperty("obvalor.server.url", it.url) }
    private var controller: ActivityController<AppActivity>? = null
    val activity: AppActivity get() = controller!!.get()
    val koin get() = GlobalContext.get()
    val appRouter: GPRouter get() = koin.get(named(CR_APP_ROUTER))
    val screens: Screens get() = koin.get()

    init {
        // Frames run as the clock moves, so that a looping animation (the splash replays while offline) ends each step.
        ShadowChoreographer.setPaused(true)
    }

    /** Signs [username] in through the app's repository, as the sign-in screen does; the session is stored. */
    fun login(username: String, password: String = PASSWORD) = runBlocking {
        val result = koin.get<AuthRepository>().login("", "", username, password)
        assertTrue("login failed: $result", result is Success)
    }

    /** Launches AppActivity from [intent] and waits until the splash has ended unless [offline]. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), offline: Boolean = false): AppActivity {
        startFirebase()
        controller = Robolectric.buildActivity(AppActivity::class.java, intent).setup()
        if (!offline) idleUntil { activity.findViewById<View>(R.id.main_container).visibility == View.VISIBLE }
        return activity
    }

    /** Android runs the manifest's Firebase provider before the app starts; Robolectric only on request. */
    fun startFirebase() {
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("me.obvalor.firebaseinitprovider")?.close()
    }

    /** Launches signed in and waits for the card home, its offer to create a PIN put away. */
    fun launchToHome(): ObvaLorFragment {
        launch()
        return dismissPinOffer()
    }

    /** Waits for the card home and puts away its offer to create a PIN. */
    fun dismissPinOffer(): ObvaLorFragment {
        val home = waitFor<ObvaLorFragment>()
        idleUntil { home.childFragmentManager.findFragmentByTag("pinCode") != null }
        (home.childFragmentManager.findFragmentByTag("pinCode") as DialogFragment).dismiss()
        return home
    }

    /** Hands [intent] to the running activity as Android does to a singleTask activity: paused, onNewIntent, resumed. */
    fun newIntent(intent: Intent) {
        controller!!.pause().newIntent(intent).resume()
        idle()
    }

    /** Makes a dialog of [type] from its class, as the fragment manager does after a rotation, and shows it with [arguments]. */
    fun <T : DialogFragment> remake(type: Class<T>, fragments: FragmentManager, tag: String, arguments: Bundle? = null): T =
        type.cast(fragments.fragmentFactory.instantiate(type.classLoader!!, type.name)).also {
            it.arguments = arguments
            it.show(fragments, tag)
            idle()
        }

    /** Launches signed in with a PIN saved, enters it where the app asks at launch, and waits for the main tabs. */
    fun launchPastPin() {
        koin.get<AccountManager>().savePinCode("1234")
        launch()
        waitForText("Enter PIN")
        "1234".forEach { clickText("$it") }
        waitFor<MainFragment>()
    }

    /** Launches, then opens [first] at the app router, as a screen of the app does. */
    fun start(first: Screen): AppHost {
        launch()
        appRouter.newRootScreen(first)
        idle()
        return this
    }

    fun stop() {
        controller?.pause()?.stop()?.destroy()
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        server.stop()
        System.clearProperty("obvalor.server.url")
    }

    /** Runs the main looper a frame at a time until [done] holds; network answers come back on other threads. */
    fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // A view that is not shown yet reads as "not yet".
            val met = runCatching(done)
            if (met.getOrDefault(false)) return
            check(System.currentTimeMillis() < end) { "timed out (${met.exceptionOrNull()}); shown: ${fragments().filter { it.isResumed }} with ${texts()}" }
            Thread.sleep(10)
        }
    }

    fun idle() = idleUntil { true }

    /** Every fragment of the activity, children included. */
    fun fragments(fm: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    inline fun <reified T : Fragment> shown(): T? = fragments().filterIsInstance<T>().lastOrNull { it.isResumed }

    inline fun <reified T : Fragment> waitFor(): T {
        idleUntil { shown<T>() != null }
        return shown<T>()!!
    }

    /** The activity's window and every dialog shown on it, the newest first. */
    fun windows(): List<View> =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }).reversed()

    /** The first shown view of [id], the newest window first (dialogs and sheets included). */
    fun <T : View> view(id: Int): T = windows().firstNotNullOf { window -> find(window) { it.id == id && it.isShown } } as T

    fun text(id: Int): String = view<TextView>(id).text.toString()

    /** Every text shown in the windows. */
    fun texts(): List<String> = windows().flatMap { window ->
        val found = mutableListOf<String>()
        find(window) { if (it is TextView && it.isShown && it.text.isNotEmpty()) found += it.text.toString(); false }
        found
    }

    fun shows(text: String) = text in texts()

    fun waitForText(text: String) = idleUntil { shows(text) }

    fun click(id: Int) = click(view<View>(id))

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun clickText(text: String) = click(windows().firstNotNullOf { window -> find(window) { it is TextView && it.isShown && it.text.toString() == text } })

    /** Types [text] into the field of [id]: a text view, or the edit text of an [Input]. */
    fun type(id: Int, text: String) {
        when (val field = view<View>(id)) {
            is Input -> field.editText!!.setText(text)
            else -> (field as TextView).text = text
        }
        idle()
    }

    /** Moves a finger over [view] from its middle by (dx, dy), then lifts it. */
    fun drag(view: View, dx: Float, dy: Float) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { step, action ->
            val part = minOf(step, 2) / 2f
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100L, action, x + dx * part, y + dy * part, 0))
        }
        idle()
    }

    /** Fills the address screen with a New York address and saves it. */
    fun saveAddress() {
        // The form's own load fills every field (the country at least) when it answers; typing before that is overwritten.
        idleUntil { text(R.id.country_et).isNotEmpty() }
        type(R.id.address_et, "1 Main Street")
        type(R.id.zip_code_et, "10001")
        type(R.id.state_et, "NY")
        type(R.id.city_et, "New York")
        click(R.id.save_address)
        waitForText("Your address is saved")
    }

    /** Clicks the row of [list] at [position] once it is laid out. */
    fun clickRow(list: Int, position: Int) {
        idleUntil { view<RecyclerView>(list).findViewHolderForAdapterPosition(position) != null }
        click(view<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /** Answers the activity that the screen started for a result with a picked file, as the gallery would. */
    fun pickImage(name: String) {
        val file = File(activity.cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }
        answerStarted(Intent().setData(Uri.fromFile(file)))
    }

    /** Takes the next activity that the screen started for a result, answers it with [data] as that activity would (none: not yet), and returns its intent. */
    fun answerStarted(data: Intent?): Intent {
        val shadow = shadowOf(activity)
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult.intent
        if (data != null) shadow.receiveResult(started, Activity.RESULT_OK, data)
        idle()
        return started
    }

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    companion object {
        const val PASSWORD = "secret-pass"
    }
}

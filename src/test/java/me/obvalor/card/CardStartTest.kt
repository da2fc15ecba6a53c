package me.obvalor.card

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import me.obvalor.AppActivity
import me.obvalor.R
import me.obvalor.auth.data.AuthRepository
import me.obvalor.card.ui.core.ObvaLorFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency.LoadBalanceAndAcceptPaymentAllCryptoFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.main.LoadBalanceAndAcceptPaymentMainFragment
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency.LoadBalanceSelectedCryptoFragment
import me.obvalor.stubserver.StubServer
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * From the app's own start (App, AppActivity, its modules and ScreenFactory): a signed-in user lands on
 * the card home and loads balance by coin.
 */
@RunWith(RobolectricTestRunner::class)
class CardStartTest {

    private val server = StubServer().start().also { System.setProperty("obvalor.server.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("obvalor.server.url")
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun fragments(activity: FragmentActivity): List<Fragment> {
        fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all(activity.supportFragmentManager.fragments)
    }

    private inline fun <reified T : Fragment> shown(activity: FragmentActivity): T? =
        fragments(activity).filterIsInstance<T>().firstOrNull { it.isResumed }

    @Test
    fun aSignedInUserStartsOnTheCardHomeAndLoadsBalanceByCoin() {
        // Android runs the manifest's Firebase provider before the app starts; Robolectric only on request.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("me.obvalor.firebaseinitprovider")?.close()
        server.seedMember("alice", CardHost.PASSWORD, email = "alice@example.com", balance = 100.0)
        val koin = GlobalContext.get()
        runBlocking { AuthRepository(koin.get(), koin.get(), koin.get()).login("", "", "alice", CardHost.PASSWORD) }

        val activity = Robolectric.buildActivity(AppActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        idleUntil { shown<ObvaLorFragment>(activity)?.view?.findViewById<TextView>(R.id.username_tv)?.text.toString() == "@alice" }
        val home = shown<ObvaLorFragment>(activity)!!
        assertTrue(home.requireView().findViewById<TextView>(R.id.main_balance).text.contains("100"))
        idleUntil { home.childFragmentManager.findFragmentByTag("pinCode") != null }
        (home.childFragmentManager.findFragmentByTag("pinCode") as DialogFragment).dismiss()

        home.requireView().findViewById<View>(R.id.load_balance).performClick()
        idleUntil { shown<LoadBalanceAndAcceptPaymentMainFragment>(activity)?.view?.findViewById<RecyclerView>(R.id.recview_crypto_currency)?.adapter?.itemCount ?: 0 > 0 }
        shown<LoadBalanceAndAcceptPaymentMainFragment>(activity)!!.requireView().findViewById<View>(R.id.crypto_currency_field_ll).performClick()
        idleUntil { shown<LoadBalanceAndAcceptPaymentAllCryptoFragment>(activity)?.view?.findViewById<RecyclerView>(R.id.recycler_view_card_options)?.findViewHolderForAdapterPosition(0) != null }
        shown<LoadBalanceAndAcceptPaymentAllCryptoFragment>(activity)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view_card_options)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { shown<LoadBalanceSelectedCryptoFragment>(activity)?.view?.findViewById<TextView>(R.id.wallet_address_crypto)?.text?.startsWith("btc1") == true }
    }
}

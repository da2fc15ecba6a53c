/*
 * Shows one screen that offers either ways to load a balance or ways to accept a payment,
 * depending on the ScreenTarget passed in its arguments. The view model's screenType picks the
 * toolbar title and which options are fetched. Its state LiveData switches between the progress
 * bar and the scroll container. Its cardPreviews and coinPreviews lists feed two grid adapters,
 * and taps on grid items or on the two field rows hand navigation back to the view model. All
 * wiring happens in onActivityCreated, where requireView is already valid.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.main

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.di2.LayoutIds2
import me.obvalor.di2.StringIds
import me.obvalor.di2.ViewIds
import me.obvalor.balance.adapter.BalanceType
import me.obvalor.balance.adapter.BalanceTypeAdapter
import me.obvalor.balance.adapter.OnBalanceTypeClickListener
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class LoadBalanceAndAcceptPaymentMainFragment : BaseFragment(LayoutIds2.fragment_load_balance_and_accept_payment) {

    /**
     * Navigation screen that builds the fragment with screenType stored under the "SCREEN_TYPE"
     * key, which is the key the viewModel delegate reads back.
     */
    data class LoadBalanceAndAcceptPaymentScreen(private val screenType: ScreenTarget): SupportAppScreen() {
        override fun getFragment(): Fragment = LoadBalanceAndAcceptPaymentMainFragment().apply {
            arguments = bundleOf("SCREEN_TYPE" to screenType)
        }
    }

    /**
     * Requires the "SCREEN_TYPE" argument; without it the cast of null to ScreenTarget throws on
     * first access.
     */
    override val viewModel: LoadBalanceAndAcceptPaymentMainViewModel by viewModel {
        parametersOf(arguments?.getSerializable("SCREEN_TYPE") as ScreenTarget)
    }

    /**
     * Both adapters are assigned in onActivityCreated before the preview observers are registered,
     * so those observers always find them initialised.
     */
    private lateinit var giftCardAdapterBoard: BalanceTypeAdapter
    private lateinit var cryptoAdapterBoard: BalanceTypeAdapter

    private fun showContent() {
        requireView().findViewById<NestedScrollView>(ViewIds.load_balance_container).show()
        requireView().findViewById<ProgressBar>(ViewIds.progress).hide()
    }

    private fun setupLoadBalanceScreen(){
        initToolbar(title = "load-balance.title".getLabel)
        viewModel.getLoadBalanceDepositOptions()
    }

    private fun setupAcceptPaymentScreen(){
        initToolbar(StringIds.accept_payment_title)
        viewModel.getAcceptPaymentOptions()
    }

    /**
     * Shared by both adapters, so a tap on a grid item navigates the same way as a tap on the
     * matching field row; other BalanceType values do nothing.
     */
    private val balanceTypeListener = object : OnBalanceTypeClickListener {
        override fun onBalanceTypeClick(balanceType: BalanceType) {
            when (balanceType) {
                BalanceType.GIFT_CARD -> viewModel.navigateToAllGiftCards()
                BalanceType.CRYPTO_CURRENCY -> viewModel.navigateToAllCrypto()
                else -> {}
            }
        }
    }

    private fun setupOrLabel() {
        requireView().findViewById<TextView>(ViewIds.or).text = "fields.or".getLabel
    }

    private fun configureRecyclerView(adapter: BalanceTypeAdapter, spanCount: Int, recyclerView: RecyclerView) {
        with(recyclerView){
            // A new GridLayoutManager is set on every call, so each preview update replaces the
            // previous span count rather than keeping it.
            layoutManager = GridLayoutManager(this@LoadBalanceAndAcceptPaymentMainFragment.context, spanCount.coerceAtLeast(1))
            this.adapter = adapter
        }
    }

    private fun showProgress() {
        requireView().findViewById<NestedScrollView>(ViewIds.load_balance_container).hide()
        requireView().findViewById<ProgressBar>(ViewIds.progress).show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Any other ScreenTarget leaves the toolbar untouched and fetches no options.
        when (viewModel.screenType) {
            ScreenTarget.LOAD_BALANCE_SCREEN -> setupLoadBalanceScreen()
            ScreenTarget.ACCEPT_PAYMENT_SCREEN -> setupAcceptPaymentScreen()
            else -> {}
        }

        // Every state other than LOADING, including an error state, reveals the content container
        // and hides the progress bar.
        viewModel.state.observe(viewLifecycleOwner, { state ->
            if (state == State.LOADING) {
                showProgress()
            } else {
                showContent()
            }
        })

        with(viewModel){
            giftCardAdapterBoard = BalanceTypeAdapter(balanceTypeListener, BalanceType.GIFT_CARD)
            cryptoAdapterBoard = BalanceTypeAdapter(balanceTypeListener, BalanceType.CRYPTO_CURRENCY)

            val giftCardField = requireView().findViewById<LinearLayout>(ViewIds.gift_card_field_ll)
            // The field row and the grid items lead to the same view model call.
            giftCardField.onClick { viewModel.navigateToAllGiftCards() }

            val cryptoCurrencyField = requireView().findViewById<LinearLayout>(ViewIds.crypto_currency_field_ll)
            cryptoCurrencyField.onClick { viewModel.navigateToAllCrypto() }

            cardPreviews.observe(viewLifecycleOwner, { cards ->
                giftCardAdapterBoard.setImageUrls(cards)
                // One span per preview puts all previews in one row: four cards give four columns.
                // An empty list still gets one span, since GridLayoutManager rejects zero.
                configureRecyclerView(giftCardAdapterBoard, cards.size, requireView().findViewById(ViewIds.recview_gift_card))
            })

            coinPreviews.observe(viewLifecycleOwner, { coins ->
                cryptoAdapterBoard.setImageUrls(coins)
                configureRecyclerView(cryptoAdapterBoard, coins.size, requireView().findViewById(ViewIds.recview_crypto_currency))
            })
        }
        // The "or" separator text comes from the label manager rather than from string resources.
        setupOrLabel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a list of coin options and, when there are any, a list of pending deposits, for either the
 * load balance flow or the accept payment flow. The nested screen puts its screen type, options,
 * pending deposits and pending title into the fragment arguments under fixed keys. The view model
 * is built from those same keys, so both sides must use the same keys. After the activity is
 * created, setUpContent reads everything from the view model, fills both adapters and shows or
 * hides the pending section. Tapping a coin option asks the view model to navigate, and the
 * adapter's other callback shows a warning snackbar with the text it is given.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allCryptoCurrency

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import me.obvalor.balance.LayoutIds
import me.obvalor.di2.StringIds
import me.obvalor.di2.ViewIds
import me.obvalor.balance.adapter.CoinOptionAdapter
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.core.BaseFragment
import me.obvalor.core.R
import me.obvalor.core.SnackbarState
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.core.view.RecyclerViewItemDecoration
import me.obvalor.model.CoinGiftCardOption
import me.obvalor.model.PendingDeposits
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class LoadBalanceAndAcceptPaymentAllCryptoFragment : BaseFragment(LayoutIds.fragment_all_crypto_currency) {

    /**
     * Carries the data the fragment needs, and getFragment stores it under the keys that the
     * viewModel delegate below reads back.
     */
    data class LoadBalanceAndAcceptPaymentAllCryptoScreen(
        val screenType: ScreenTarget,
        val items: List<CoinGiftCardOption>,
        val pendingList: List<PendingDeposits>,
        val pendingTitle: String
    ) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            val fragment = LoadBalanceAndAcceptPaymentAllCryptoFragment()
            fragment.arguments = bundleOf(
                "SCREEN_TYPE" to screenType,
                "LYB_ALL_CRYPTO_CURRENCY" to items,
                "LYB_GIFT_CARDS_PENDING_DEPOSITS" to pendingList,
                "LYB_GIFT_CARDS_PENDING_TITLE" to pendingTitle,
            )
            return fragment
        }
    }

    /**
     * Koin passes these values in the order of the view model's constructor: screen type, options,
     * pending deposits and pending title.
     */
    override val viewModel: LoadBalanceAndAcceptPaymentAllCryptoViewModel by viewModel {
        // requireArguments throws if the fragment was created without arguments, and a missing
        // screen type fails the cast to ScreenTarget.
        parametersOf(
            this.arguments?.getSerializable("SCREEN_TYPE") as ScreenTarget,
            requireArguments().getParcelableArrayList<CoinGiftCardOption>("LYB_ALL_CRYPTO_CURRENCY"),
            requireArguments().getParcelableArrayList<PendingDeposits>("LYB_GIFT_CARDS_PENDING_DEPOSITS"),
            requireArguments().getString("LYB_GIFT_CARDS_PENDING_TITLE")
        )
    }


    /**
     * Created on first use in setUpContent. The first lambda gets a crypto type string and passes
     * it on to navigation. The trailing lambda gets a text to show in the snackbar.
     */
    private val cardOptionsAdapter by lazy {
        CoinOptionAdapter(
            onOpenDetailedCrypto = {
                selectCryptoType(it)
            }
        ) {
            // Shows the message in a custom warning snackbar anchored above the bottom navigation
            val description = it
            // Reading the lazy property here looks up the activity's bottom navigation, which is
            // null if the activity has no such view.
            val bottomNavigation = bottomNavigation
            val state = SnackbarState.WARNING
            // These throw if the callback runs after the fragment has been detached or its view
            // has been destroyed.
            val snackContext = context!!
            val rootView = view!!
            // The snackbar's own text is left empty, because the custom view added below shows the
            // title, the description and the icon.
            val snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT)
            // This replaces the LENGTH_SHORT duration with 5000 ms.
            snackbar.setDuration(5000)
            // The transparent background lets only the custom view's container background show.
            snackbar.view.setBackgroundColor(ContextCompat.getColor(snackContext, android.R.color.transparent))
            val layout = snackbar.view as Snackbar.SnackbarLayout
            val snackView = layoutInflater.inflate(R.layout.custom_snackbar, null)
            snackView.findViewById<TextView>(R.id.desc).text = description
            // Tapping the custom view slides the layout out from left to right and dismisses the
            // snackbar.
            snackView.onClick {
                layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right))
                snackbar.dismiss()
            }
            val container = snackView.findViewById<View>(R.id.container)
            val title = snackView.findViewById<TextView>(R.id.title)
            val icon = snackView.findViewById<ImageView>(R.id.icon)
            // With state set to WARNING, the else branch runs, which sets the warning background
            // and the warning title.
            when (state) {
                SnackbarState.SUCCESS -> {
                    container.background = ContextCompat.getDrawable(snackContext, R.drawable.background_snackbar_success)
                    title.text = "messages.success".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(snackContext, R.drawable.ic_snackbar_success))
                }
                SnackbarState.ERROR -> {
                    container.background = ContextCompat.getDrawable(snackContext, R.drawable.background_snackbar_error)
                    title.text = "messages.error".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(snackContext, R.drawable.ic_snackbar_error))
                }
                else -> {
                    container.background = ContextCompat.getDrawable(snackContext, R.drawable.background_snackbar_warning)
                    title.text = "messages.warning".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(snackContext, R.drawable.ic_snackbar_error))
                }
            }
            // With an anchor the snackbar sits above the bottom navigation. Without one it uses
            // its default position.
            if (bottomNavigation != null) {
                snackbar.setAnchorView(bottomNavigation)
            }
            // Index 0 puts the custom view before the snackbar's built-in content view.
            layout.addView(snackView, 0)
            layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left))
            snackbar.show()
        }
    }
    /**
     * GiftCardsAdapterProvider is a () -> PendingDepositAdapter, so it works directly as the lazy
     * initializer.
     */
    private val giftCardsAdapter by lazy(GiftCardsAdapterProvider)
    /**
     * The lookup runs in the host activity, not in this fragment's view. The first read needs the
     * fragment to be attached, because requireActivity throws otherwise.
     */
    private val bottomNavigation: BottomNavigationView? by lazy {
        requireActivity().findViewById(R.id.navigation)
    }

    private fun selectCryptoType(cryptoType: String) {
        viewModel.navigateToCrypto(cryptoType)
    }

    /**
     * onActivityCreated runs after the view is created, so the requireView calls in setUpContent
     * find the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUpContent()
    }

    private fun setUpContent() {
        // For any other screen type, initToolbar is not called.
        if (ScreenTarget.LOAD_BALANCE_SCREEN == viewModel.screenType) {
            initToolbar("load-balance.title".getLabel)
        } else if (ScreenTarget.ACCEPT_PAYMENT_SCREEN == viewModel.screenType) {
            initToolbar(StringIds.accept_payment_title)
        }

        // When the pending list is empty, the pending recycler view gets no adapter and is only
        // hidden.
        if (viewModel.pendingList.isNotEmpty()) {
            val pendingDepositsRV = requireView().findViewById<RecyclerView>(ViewIds.recycler_view_pending_deposits)
            pendingDepositsRV.addItemDecoration(
                RecyclerViewItemDecoration(
                    requireContext(),
                    6
                )
            )

            pendingDepositsRV.adapter = giftCardsAdapter

            // The items are set after the adapter is attached, so the list fills in as soon as it
            // has data.
            giftCardsAdapter.setItems(viewModel.pendingList)
            showPendingSection()
        } else {
            hidePendingSection()
        }

        val cardOptionsLYBRV = requireView().findViewById<RecyclerView>(ViewIds.recycler_view_card_options)
        cardOptionsLYBRV.addItemDecoration(
            RecyclerViewItemDecoration(
                requireContext(),
                withLine = true
            )
        )
        cardOptionsLYBRV.adapter = cardOptionsAdapter
        // The options list is shown and the progress bar is hidden only after the adapter has its
        // data.
        cardOptionsAdapter.setOptions(viewModel.items)
        cardOptionsLYBRV.show()
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).hide()
    }

    /**
     * The options header gets the send-more-coins label and the pending header gets the title
     * passed in through the arguments.
     */
    private fun showPendingSection() {
        val moreCardsTitle = requireView().findViewById<TextView>(ViewIds.options_title)
        val deposits = requireView().findViewById<TextView>(ViewIds.pending_title)
        moreCardsTitle.text = "actions.send-more-coins".getLabel
        deposits.text = viewModel.pendingLabel
        moreCardsTitle.show()
        deposits.show()
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view_pending_deposits).show()
    }

    /**
     * The options header is hidden along with the pending views, so with no pending deposits the
     * coin list has no title.
     */
    private fun hidePendingSection() {
        requireView().findViewById<TextView>(ViewIds.pending_title).hide()
        requireView().findViewById<TextView>(ViewIds.options_title).hide()
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view_pending_deposits).hide()
    }
}

/*
 * Shows the gift card options and pending deposits for the load-balance or accept-payment flow.
 * The nested screen packs its four values into the fragment arguments under fixed keys, and the
 * view model delegate reads them back by the same keys to build the view model. In
 * onActivityCreated the lists and toolbar are set up and the options load is started. Four
 * LiveData streams then drive the adapters, the pending section's visibility, its title and the
 * progress bar. Tapping an option sends its coin to the view model for navigation, while the
 * adapter's second callback shows a custom warning snackbar with the text it passes.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards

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
import me.obvalor.balance.adapter.CoinOptionAdapter
import me.obvalor.card.ui.core.ScreenTarget
import me.obvalor.core.BaseFragment
import me.obvalor.core.R
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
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
import me.obvalor.balance.R as BalanceR

internal class AllGiftCardsFragment : BaseFragment(BalanceR.layout.fragment_all_gift_cards) {

    /**
     * Keys and order must match those written by LoadBalanceAndAcceptPaymentAllGiftCardsScreen.
     * requireArguments throws if no arguments were set, and the cast of SCREEN_TYPE fails if that
     * value is missing.
     */
    private val viewModelDelegate = viewModel<LoadBalanceAndAcceptPaymentAllGiftCardsViewModel> {
        parametersOf(
            arguments?.getSerializable("SCREEN_TYPE") as ScreenTarget,
            requireArguments().getParcelableArrayList<CoinGiftCardOption>("LYB_ALL_GIFT_CARDS"),
            requireArguments().getParcelableArrayList<PendingDeposits>("LYB_GIFT_CARDS_PENDING_DEPOSITS"),
            requireArguments().getString("LYB_GIFT_CARDS_PENDING_TITLE"),
        )
    }

    /**
     * Looked up in the activity layout on first use. findViewById returns null when the activity
     * has no such view, which the snackbar code checks before anchoring.
     */
    private val bottomNavigationDelegate = lazy { requireActivity().findViewById<BottomNavigationView>(R.id.navigation) }
    private val bottomNavigation get() = bottomNavigationDelegate.value

    private val optionsAdapterDelegate = lazy {
        // The first callback opens an option's detail. The trailing one receives a message and
        // builds a new snackbar on each call.
        CoinOptionAdapter(onOpenDetailedCrypto = ::selectCrypto) {
            // Warning snackbar anchored above the bottom navigation
            val anchorView = bottomNavigation
            val state = SnackbarState.WARNING
            // context!! and view!! throw if the callback fires after the fragment has lost its
            // view.
            val fragmentContext = context!!
            val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT).apply {
                // Overrides the LENGTH_SHORT given to make, so the snackbar stays for 5000 ms.
                setDuration(5000)
            }
            // The default snackbar background is made transparent, so only the inflated custom
            // view's own background shows.
            snackbar.view.setBackgroundColor(ContextCompat.getColor(fragmentContext, android.R.color.transparent))
            val layout = snackbar.view as Snackbar.SnackbarLayout
            val snackView = layoutInflater.inflate(R.layout.custom_snackbar, null)
            snackView.findViewById<TextView>(R.id.desc).text = it
            // Tapping the custom view plays the slide-out animation and then dismisses the
            // snackbar.
            snackView.onClick {
                layout.startAnimation(
                    AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right)
                )
                snackbar.dismiss()
            }
            val container = snackView.findViewById<View>(R.id.container)
            val title = snackView.findViewById<TextView>(R.id.title)
            val icon = snackView.findViewById<ImageView>(R.id.icon)
            // Background, title label and icon follow the state; the warning branch reuses the
            // error icon.
            when (state) {
                SnackbarState.SUCCESS -> {
                    container.background =
                        ContextCompat.getDrawable(fragmentContext, R.drawable.background_snackbar_success)
                    title.text = "messages.success".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(fragmentContext, R.drawable.ic_snackbar_success))
                }
                SnackbarState.ERROR -> {
                    container.background =
                        ContextCompat.getDrawable(fragmentContext, R.drawable.background_snackbar_error)
                    title.text = "messages.error".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(fragmentContext, R.drawable.ic_snackbar_error))
                }
                else -> {
                    container.background =
                        ContextCompat.getDrawable(fragmentContext, R.drawable.background_snackbar_warning)
                    title.text = "messages.warning".getLabel
                    icon.setImageDrawable(ContextCompat.getDrawable(fragmentContext, R.drawable.ic_snackbar_error))
                }
            }
            if (anchorView != null) {
                snackbar.setAnchorView(anchorView)
            }
            // Index 0 places the custom view before the snackbar's own children in the layout.
            layout.addView(snackView, 0)
            layout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left)
            )
            snackbar.show()
        }
    }
    private val optionsAdapter get() = optionsAdapterDelegate.value
    private val pendingAdapterDelegate = lazy { PendingDepositAdapter() }
    private val pendingAdapter get() = pendingAdapterDelegate.value

    override val viewModel: LoadBalanceAndAcceptPaymentAllGiftCardsViewModel by viewModelDelegate

    /**
     * Navigation screen that carries the four values into the fragment's arguments;
     * viewModelDelegate reads each key back.
     */
    data class LoadBalanceAndAcceptPaymentAllGiftCardsScreen(
        private val screenType: ScreenTarget,
        private val items: List<CoinGiftCardOption>?,
        private val pendingList: List<PendingDeposits>?,
        private val pendingTitle: String?
    ) : SupportAppScreen() {
        override fun getFragment(): Fragment =
            AllGiftCardsFragment().apply {
                arguments = bundleOf(
                    "SCREEN_TYPE" to screenType,
                    "LYB_ALL_GIFT_CARDS" to items,
                    "LYB_GIFT_CARDS_PENDING_DEPOSITS" to pendingList,
                    "LYB_GIFT_CARDS_PENDING_TITLE" to pendingTitle
                )
            }
    }

    /**
     * Hides the pending title, the options title and the pending list, but not the options list
     * itself.
     */
    private fun hideAllViews() {
        with(requireView()) {
            findViewById<TextView>(BalanceR.id.pending_title).hide()
            findViewById<TextView>(BalanceR.id.options_title).hide()
            findViewById<RecyclerView>(BalanceR.id.recycler_view_pending_deposits).hide()
        }
    }

    private fun setupRecyclerViews() {
        // Only the two known screen types get a toolbar title; any other value leaves initToolbar
        // uncalled.
        if (viewModel.screenType == ScreenTarget.LOAD_BALANCE_SCREEN) {
            initToolbar("load-balance.title".getLabel)
        } else {
            if (viewModel.screenType == ScreenTarget.ACCEPT_PAYMENT_SCREEN) {
                initToolbar(BalanceR.string.accept_payment_title)
            }
        }

        requireView().findViewById<RecyclerView>(BalanceR.id.recycler_view_card_options).apply {
            adapter = optionsAdapter
            // Options are separated by a divider line, while the pending list below uses plain
            // spacing of 8.
            addItemDecoration(RecyclerViewItemDecoration(requireContext(), withLine = true))
        }
        requireView().findViewById<RecyclerView>(BalanceR.id.recycler_view_pending_deposits).apply {
            adapter = pendingAdapter
            addItemDecoration(
                RecyclerViewItemDecoration(
                    requireContext(),
                    spaceHeight = 8
                )
            )
        }
    }

    private fun selectCrypto(selectedCoin: String) {
        viewModel.navigateToSelectedGiftCard(selectedCoin)
    }

    private fun showAnotherCardOption() {
        // Reuses the options title as the submit-another-card heading and reveals the whole
        // pending section.
        val tvAnotherCard = requireView().findViewById<TextView>(BalanceR.id.options_title)
        tvAnotherCard.text = "actions.submit-another-card".getLabel
        with(requireView()) {
            findViewById<TextView>(BalanceR.id.pending_title).show()
            tvAnotherCard.show()
            findViewById<RecyclerView>(BalanceR.id.recycler_view_pending_deposits).show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Lists are set up before loading starts, so the first emitted values reach adapters that
        // are already attached.
        setupRecyclerViews()
        viewModel.loadOptions()

        viewModel.options.observe(viewLifecycleOwner) {
            // A null or empty list also hides the pending section and both titles; the options
            // list is shown only when there are options.
            if (it.isNullOrEmpty()) hideAllViews()
            else {
                optionsAdapter.setOptions(it)
                requireView().findViewById<RecyclerView>(BalanceR.id.recycler_view_card_options).show()
            }
        }

        viewModel.pendingDeposits.observe(viewLifecycleOwner) {
            // Both observers call hideAllViews, so whichever emits last decides. For example,
            // empty options arriving after non-empty pending deposits hide the pending section
            // again.
            if (it.isNullOrEmpty()) hideAllViews()
            else {
                pendingAdapter.setItems(it)
                showAnotherCardOption()
            }
        }

        viewModel.pendingLabel.observe(viewLifecycleOwner) {
            // An empty label keeps whatever text the pending title already has.
            if (it.isNullOrEmpty()) return@observe
            requireView().findViewById<TextView>(BalanceR.id.pending_title).text = it
        }

        viewModel.state.observe(viewLifecycleOwner) {
            // Any state other than LOADING hides the progress bar.
            if (it == State.LOADING) {
                requireView().findViewById<ProgressBar>(BalanceR.id.progress_bar).show()
            } else {
                requireView().findViewById<ProgressBar>(BalanceR.id.progress_bar).hide()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

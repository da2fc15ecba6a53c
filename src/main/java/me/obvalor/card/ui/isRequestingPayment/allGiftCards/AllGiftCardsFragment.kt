/*
 * Shows the gift-card payment choices for one payment request, along with any deposits still
 * pending for it. The view model is built from the reference id and RequestingInfo that
 * RequestingAllGiftCardsScreen stores in the arguments. onActivityCreated asks the view model to
 * refresh, then binds its LiveData to two recycler views, the section titles and the progress bar.
 * Picking an option goes back to the view model for navigation, while a description from the
 * option adapter appears in a custom warning snackbar. Views are looked up again through
 * requireView() on every update, so the observers depend on the fragment still having a view.
 */
package me.obvalor.card.ui.isRequestingPayment.allGiftCards

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.PendingDepositAdapter
import me.obvalor.core.BaseFragment
import me.obvalor.core.NOTIFICATION
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.core.view.RecyclerViewItemDecoration
import me.obvalor.giftcards.R
import me.obvalor.balance.adapter.CoinOptionAdapter
import me.obvalor.model.RequestingInfo
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen
import me.obvalor.core.R as CoreR

class AllGiftCardsFragment : BaseFragment(R.layout.fragment_requesting_all_gift_cards) {

    /**
     * Looked up in the host activity rather than this fragment's layout, so it can be null when
     * the activity has no such view; showSnackbar checks for that before anchoring.
     */
    private val bottomNavigation by lazy { requireActivity().findViewById<BottomNavigationView>(CoreR.id.navigation) }
    /**
     * The first callback receives the chosen type and leads to navigation, and the second receives
     * a description text and shows it in a snackbar; the adapter is created on first use in
     * setupRecyclers.
     */
    private val optionsAdapter by lazy { CoinOptionAdapter(R.layout.item_gift_card_option, { type -> selectCryptoType(type) }, { desc -> showSnackbar(desc) }) }
    private val pendingAdapter by lazy { PendingDepositAdapter() }
    /**
     * Both arguments are forced non-null, so a fragment created without the keys that
     * RequestingAllGiftCardsScreen sets throws when the view model is first accessed.
     */
    override val viewModel: RequestingAllGiftCardsViewModel by viewModel {
        parametersOf(
            requireArguments().getString(NOTIFICATION)!!,
            requireArguments().getParcelable<RequestingInfo>("REQUESTING_INFO")!!
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("request-payment.pay-with-giftcard".getLabel)
        setupRecyclers()

        // The load starts before the observers are attached, and its results still reach them,
        // because LiveData hands its latest value to an observer once that observer becomes
        // active.
        viewModel.refreshPendingDeposit()

        viewModel.cardOptionsData.observe(viewLifecycleOwner, Observer {
            // An empty list is ignored, so the adapter keeps whatever options it showed before.
            if (it.isNotEmpty()) optionsAdapter.setOptions(it)
        })

        viewModel.pendingDepositsData.observe(viewLifecycleOwner, Observer {
            // With no pending deposits the options title is hidden as well, not only the pending
            // section, while the options list itself stays visible.
            if (it.isEmpty()) hideSections() else {
                pendingAdapter.setItems(it)
                showSections()
            }
        })

        viewModel.pendingTitleData.observe(viewLifecycleOwner, Observer {
            // A missing or blank title keeps the text the view already has.
            if (!it.isNullOrBlank()) requireView().findViewById<TextView>(R.id.pending_title).text = it
        })

        viewModel.state.observe(viewLifecycleOwner, Observer {
            // Every state other than LOADING, including DATA and ERROR, hides the progress bar.
            if (it == State.LOADING) requireView().findViewById<ProgressBar>(R.id.progress_bar).show()
            else requireView().findViewById<ProgressBar>(R.id.progress_bar).hide()
        })
    }

    private fun hideSections() {
        requireView().findViewById<TextView>(R.id.pending_title).hide()
        requireView().findViewById<TextView>(R.id.options_title).hide()
        requireView().findViewById<RecyclerView>(R.id.recycler_view_pending_deposits).hide()
    }

    private fun setupRecyclers() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view_options).apply {
            adapter = optionsAdapter
            // The options list gets divider lines, and the pending list gets a decoration built
            // with the value 8.
            addItemDecoration(RecyclerViewItemDecoration(requireContext(), withLine = true))
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view_pending_deposits).apply {
            adapter = pendingAdapter
            addItemDecoration(RecyclerViewItemDecoration(requireContext(), 8))
        }
    }

    private fun selectCryptoType(cryptType: String) {
        viewModel.openSelectedGiftCard(cryptType)
    }

    private fun showSections() {
        requireView().findViewById<TextView>(R.id.options_title).apply {
            // The options title text is set only here, once pending deposits exist, so it reads as
            // a prompt to submit another card.
            text = "actions.submit-another-card".getLabel
        }
        requireView().findViewById<TextView>(R.id.pending_title).show()
        requireView().findViewById<TextView>(R.id.options_title).show()
        requireView().findViewById<RecyclerView>(R.id.recycler_view_pending_deposits).show()
    }

    // Shows a warning snackbar with the custom layout above the bottom navigation; tapping it slides it away.
    private fun showSnackbar(message: String) {
        val anchor = bottomNavigation
        // This is fixed to WARNING, so the when below always takes its else branch and applies the
        // warning background, title and icon.
        val state = SnackbarState.WARNING
        // Both values are forced non-null, so calling this after the fragment has lost its view
        // throws.
        val context = context!!
        val view = view!!
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
        // Replaces the LENGTH_SHORT passed to make with 5000 milliseconds.
        snackbar.duration = 5000
        // The snackbar's own background is made transparent so that only the inflated custom
        // layout's background shows.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(CoreR.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(CoreR.id.desc).text = message
        // Tapping plays the left-to-right slide on the snackbar layout and dismisses it at the
        // same time.
        snackView.onClick {
            layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_left_to_right))
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(CoreR.id.container)
        val title = snackView.findViewById<TextView>(CoreR.id.title)
        val icon = snackView.findViewById<ImageView>(CoreR.id.icon)
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(context, CoreR.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, CoreR.drawable.ic_snackbar_error))
            }
        }
        // With an anchor the snackbar appears above the bottom navigation instead of over it, and
        // without one it keeps the default position.
        if (anchor != null) {
            snackbar.anchorView = anchor
        }
        // Index 0 places the custom view before the snackbar's own text and action views inside
        // its layout.
        layout.addView(snackView, 0)
        // The right-to-left slide is the entry animation, matching the opposite slide used on
        // dismiss.
        layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_right_to_left))
        snackbar.show()
    }

    /**
     * Navigation target that stores refId and requestingInfo under the same argument keys the
     * viewModel delegate reads back.
     */
    data class RequestingAllGiftCardsScreen(val refId: String, val requestingInfo: RequestingInfo) : SupportAppScreen() {
        override fun getFragment(): Fragment = AllGiftCardsFragment().apply {
            arguments = bundleOf(
                NOTIFICATION to refId,
                "REQUESTING_INFO" to requestingInfo
            )
        }
    }
}

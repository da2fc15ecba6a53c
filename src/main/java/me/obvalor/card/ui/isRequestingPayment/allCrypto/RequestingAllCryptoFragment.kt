/*
 * Shows a payment request's crypto deposit options and, when there are any, its pending deposits,
 * all built from the arguments that RequestingAllCryptoScreen puts in the fragment's bundle. The
 * screen packs DepositOptions, RequestingInfo and a reference id under three keys, and the
 * fragment reads the same keys to build its view model through Koin parameters. Once the activity
 * is created, populateViews fills both lists from viewModel.depositOptions and publishes the
 * discounted requested amount to a flow view model shared with the parent. A back press clears
 * that shared amount and then asks the view model to exit.
 */
package me.obvalor.card.ui.isRequestingPayment.allCrypto

import android.os.Bundle
import android.os.Parcelable
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingFlowViewModel
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards.PendingDepositAdapter
import me.obvalor.core.BaseFragment
import me.obvalor.core.NOTIFICATION
import me.obvalor.core.R
import me.obvalor.core.SnackbarState
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.sharedViewModel
import me.obvalor.core.show
import me.obvalor.core.showSnackbar
import me.obvalor.core.view.RecyclerViewItemDecoration
import me.obvalor.di2.LayoutIds2
import me.obvalor.di2.ViewIds
import me.obvalor.balance.adapter.CoinOptionAdapter
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequestingInfo
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RequestingAllCryptoFragment : BaseFragment(LayoutIds2.fragment_requesting_all_crypto) {
  private val bottomNavigationView: BottomNavigationView by lazy {
    requireActivity().findViewById(R.id.navigation)
  }

  /**
   * Tapping an enabled option passes its type to the view model, and tapping a disabled one shows
   * a warning snackbar with the message the adapter gives.
   */
  private val optionsAdapter: CoinOptionAdapter by lazy {
    CoinOptionAdapter(
        onOpenDetailedCrypto = ::selectCryptoType,
        showErrorOnDisabledCrypto = ::showErrorOnDisabledCrypto
    )
  }

  private val giftCardsAdapter: PendingDepositAdapter by lazy {
    PendingDepositAdapter(LayoutIds2.pending_gift_card)
  }

  /**
   * The keys must match the ones written in getFragment below, and the values are passed in this
   * order. requireArguments throws if the fragment was created without a bundle.
   */
  override val viewModel: RequestingAllCryptoViewModel by viewModel {
    parametersOf(
        requireArguments().getParcelable<Parcelable>("LYB_ALL_CRYPTO_CURRENCY"),
        requireArguments().getParcelable<Parcelable>("REQUESTING_INFO"),
        requireArguments().getString(NOTIFICATION)
    )
  }

  // Shared with the parent fragment when there is one, otherwise scoped to this fragment.
  private val flowViewModel: RequestingFlowViewModel by sharedViewModel { parentFragment }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    initToolbar("request-payment.pay-with-cryptocurrency".getLabel)
    populateViews()
    // The callback is registered with this fragment as lifecycle owner, so it only handles back
    // presses while the fragment is alive. It nulls the shared amount before exiting so the value
    // set in updateRequestedDiscount does not stay behind.
    requireActivity().onBackPressedDispatcher.addCallback(this) {
      flowViewModel.remainingAmountState.value = null
      viewModel.exit()
    }
  }

  private fun populateViews() {
    // A null list and an empty list both count as no pending deposits, and in that case the
    // options heading is hidden as well.
    if (viewModel.depositOptions.pendingDeposits.isNullOrEmpty())
      hidePendingSection()
    else
      showPendingDeposits()

    updateRequestedDiscount(viewModel.depositOptions)

    requireView().findViewById<RecyclerView>(ViewIds.recycler_view_options).run {
      addItemDecoration(RecyclerViewItemDecoration(requireContext(), withLine = true))
      adapter = optionsAdapter
      // Null options become an empty list, so the recycler shows no rows instead of failing.
      optionsAdapter.setOptions(viewModel.depositOptions.options ?: mutableListOf())
    }
    // The data comes from the arguments, so the progress bar can be hidden as soon as both lists
    // are filled.
    requireView().findViewById<ProgressBar>(ViewIds.progress_bar).hide()
  }

  private fun showErrorOnDisabledCrypto(message: String) {
    // The bottom navigation view is passed to showSnackbar along with the message.
    showSnackbar(SnackbarState.WARNING, message, bottomNavigationView)
  }

  private fun hidePendingSection() {
    requireView().findViewById<TextView>(ViewIds.pending_title).hide()
    requireView().findViewById<TextView>(ViewIds.options_title).hide()
    requireView().findViewById<RecyclerView>(ViewIds.recycler_view_pending_deposits).hide()
  }

  private fun selectCryptoType(cryptoType: String) {
    viewModel.selectCrypto(cryptoType)
  }

  private fun updateRequestedDiscount(item: DepositOptions) {
    flowViewModel.remainingAmountState.value = item.requested_discounted
  }

  private fun showPendingDeposits() {
    requireView().findViewById<RecyclerView>(ViewIds.recycler_view_pending_deposits).run {
      // The item decoration is added each time this runs, and it runs once per onActivityCreated.
      addItemDecoration(RecyclerViewItemDecoration(requireContext(), spaceHeight = 6))
      adapter = giftCardsAdapter
      giftCardsAdapter.setItems(viewModel.depositOptions.pendingDeposits ?: mutableListOf())
    }
    requireView().findViewById<TextView>(ViewIds.pending_title).text = viewModel.depositOptions.pendingTitle
    requireView().findViewById<TextView>(ViewIds.options_title).run {
      // This heading is only set and shown when pending deposits exist, which separates the
      // pending list from the options below it.
      text = "actions.send-more-coins".getLabel
      show()
    }
    requireView().findViewById<TextView>(ViewIds.pending_title).run {
      text = viewModel.depositOptions.pendingTitle
      show()
    }
    requireView().findViewById<RecyclerView>(ViewIds.recycler_view_pending_deposits).show()
  }

  /**
   * As a data class, two screens are equal when their item, request info and reference id are
   * equal.
   */
  data class RequestingAllCryptoScreen(
    private val item: DepositOptions,
    private val requestingInfo: RequestingInfo,
    private val refId: String
  ) : SupportAppScreen() {
    override fun getFragment(): Fragment = RequestingAllCryptoFragment().apply {
      arguments = bundleOf(
        "LYB_ALL_CRYPTO_CURRENCY" to item,
        "REQUESTING_INFO" to requestingInfo,
        NOTIFICATION to refId
      )
    }
  }
}

/*
 * Shows the withdrawal history list and switches between the list, empty, error and loading
 * layouts as WithdrawalHistoryViewModel changes its state. The filter dialog passes a chosen
 * status and type to the ViewModel as a query. Cancelling runs in several steps. A cancel tap in
 * the adapter opens a confirmation dialog, which calls cancelPending on the ViewModel. The
 * ViewModel then posts PENDING_CANCELED, and the fragment marks the recorded row as cancelled and
 * shows a success snackbar. Progress events show or hide the adapter's progress row.
 */
package me.obvalor.withdrawal.ui.history

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_withdrawal_history.*
import me.obvalor.R
import me.obvalor.details.ui.AskDialogFragment
import me.obvalor.core.R as CoreR
import me.obvalor.core.SearchBaseEvent
import me.obvalor.core.SnackbarState
import me.obvalor.core.extensions.onClick
import me.obvalor.core.filter.ConfigStatus
import me.obvalor.core.filter.ConfigType
import me.obvalor.core.filter.FilterDialog
import me.obvalor.core.filter.FilterDialogListener
import me.obvalor.core.filter.FilterType
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.core.swipe.SwipeAdapter
import me.obvalor.core.swipe.SwipeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class WithdrawalHistoryFragment : SwipeFragment(R.layout.fragment_withdrawal_history) {
    override val viewModel: WithdrawalHistoryViewModel by viewModel()
    private var filters = mutableMapOf<String, String>()
    private lateinit var filterDialog: FilterDialog

    /**
     * The callbacks are given in order: cancel goes through confirmation, note taps are ignored,
     * and mark taps go to the ViewModel.
     */
    override val mAdapter: SwipeAdapter = WithdrawalHistoryAdapter(
        { confirmCancel(it) },
        { },
        { viewModel.markItem(it) }
    )

    private fun bindLabels() {
        status_label.text = "${"fields.showing".getLabel}: "
        status.text = "status.all".getLabel
        empty_history_layout.setText("withdrawals.empty".getLabel)
        error_layout.findViewById<TextView>(R.id.error_message).text = "messages.error-on-server".getLabel
        error_layout.findViewById<TextView>(R.id.try_again).text = "actions.try-again".getLabel
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("withdrawals.title".getLabel)
        // The ViewModel can outlive this view, so its query parameters are cleared here to start a
        // new view without the old filter.
        filters = mutableMapOf()
        viewModel.queryParams.clear()
        setupFilter()
        // A null label falls back to the "all statuses" text.
        viewModel.filterLabelData.observe(viewLifecycleOwner, Observer { status.text = it ?: "status.all".getLabel })
        viewModel.uiState.observe(viewLifecycleOwner, Observer {
            // The `!!` throws if the LiveData ever emits null.
            when (it!!) {
                WithdrawalHistoryViewModel.ViewState.EMPTY -> emptyScreen()
                WithdrawalHistoryViewModel.ViewState.DATA -> onDataLoaded()
                WithdrawalHistoryViewModel.ViewState.WITHDRAWAL_ERROR -> onLoadError()
                WithdrawalHistoryViewModel.ViewState.LOADING -> onLoading()
                // The ViewModel reaches this state after cancelPending, which confirmCancel
                // triggers.
                WithdrawalHistoryViewModel.ViewState.PENDING_CANCELED -> onPendingCanceled()
                else -> Unit
            }
        })
        viewModel.events.observe(viewLifecycleOwner, Observer {
            when (it!!) {
                // These events only toggle the adapter's progress row. They do not change which
                // layout is visible.
                SearchBaseEvent.SHOW_PROGRESS -> mAdapter.showProgressbar()
                SearchBaseEvent.HIDE_PROGRESS -> mAdapter.hideProgressbar()
                else -> Unit
            }
        })
        bindLabels()
    }

    private fun onDataLoaded() {
        showList()
    }

    private fun onPendingCanceled() {
        (mAdapter as WithdrawalHistoryAdapter).markCancelled()
        showCancelledSnackbar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun onLoadError() {
        showErrorLayout()
    }

    /**
     * Loading only hides the error layout. The list becomes visible only when DATA arrives.
     */
    private fun onLoading() {
        hideErrorLayout()
    }

    /**
     * The view is looked up on every access and throws when the fragment has no view, so use this
     * only while the view exists.
     */
    override val mRecyclerView: RecyclerView
        get() = view?.findViewById<RecyclerView>(R.id.recycler_view)!!

    override fun emptyScreen() {
        mRecyclerView.hide()
        empty_history_layout.show()
    }

    object WithdrawalHistoryFragmentFactory : SupportAppScreen() {
        /**
         * Cicerone navigation creates a new fragment instance each time it calls this.
         */
        override fun getFragment() = WithdrawalHistoryFragment()
    }

    private fun setupFilter() {
        filterDialog =
            FilterDialog(requireContext(), FilterType.WITHDRAWAL, object : FilterDialogListener {
                override fun select(status: ConfigStatus?, type: ConfigType?) {
                    // A selection with a null status or type is ignored, and the earlier query
                    // stays in place.
                    if (status != null && type != null) {
                        // A fresh map means the query holds only these two keys, for example
                        // {status=pending, type=bank}.
                        filters = mutableMapOf()
                        val statusStr = status.value
                        val typeStr = type.value
                        filters["status"] = statusStr
                        filters["type"] = typeStr
                        viewModel.replaceQuery(filters)
                    }
                }
            })

        // Both the status label and the filter icon open the same dialog instance.
        status_layout.onClick {
            filterDialog.show()
        }

        filter.onClick {
            filterDialog.show()
        }
    }

    override fun hideEmptyScreen() {
        empty_history_layout.hide()
    }

    private fun showList() {
        mRecyclerView.show()
        error_layout.hide()
        empty_history_layout.hide()
    }

    private fun hideErrorLayout() {
        error_layout.hide()
    }

    private fun showErrorLayout() {
        error_layout.show()
        // Each time the error layout appears, the click handler is set again and replaces the
        // previous one. Retrying asks the ViewModel to refresh.
        try_again.onClick {
            viewModel.refresh()
        }
    }

    // The stock snackbar view is made transparent and the custom view is added on top of it
    private fun showCancelledSnackbar() {
        val text = "status.cancelled".getLabel
        val state = SnackbarState.SUCCESS
        val ctx = context!!
        // The text stays empty because the inflated view provides the content. Setting duration to
        // 5000 ms overrides LENGTH_SHORT.
        val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT).apply {
            duration = 5000
            this.view.setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.transparent))
        }
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val customSnackView = layoutInflater.inflate(CoreR.layout.custom_snackbar, null)
        customSnackView.findViewById<TextView>(CoreR.id.desc).text = text
        customSnackView.onClick {
            snackbarLayout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_left_to_right)
            )
            snackbar.dismiss()
        }
        val container = customSnackView.findViewById<View>(CoreR.id.container)
        val title = customSnackView.findViewById<TextView>(CoreR.id.title)
        val icon = customSnackView.findViewById<ImageView>(CoreR.id.icon)
        // state is fixed to SUCCESS above, so this branch selects the success background, title
        // and icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(ctx, CoreR.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(ctx, CoreR.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(ctx, CoreR.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(ctx, CoreR.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(ctx, CoreR.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(ctx, CoreR.drawable.ic_snackbar_error))
            }
        }
        // Index 0 inserts the custom view before the snackbar's own children.
        snackbarLayout.addView(customSnackView, 0)
        // The snackbar slides in from the right. A tap on it plays the opposite slide and then
        // dismisses it.
        snackbarLayout.startAnimation(
            AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_right_to_left)
        )
        snackbar.show()
    }

    private fun confirmCancel(id: String) {
        // The cancel request is sent only if the user confirms. The adapter has already recorded
        // the row position for markCancelled.
        AskDialogFragment.FACTORY.show(
            childFragmentManager,
            "withdrawals.cancel.title".getLabel,
            "withdrawals.cancel.description".getLabel
        ) {
            viewModel.cancelPending(id)
        }
    }

}

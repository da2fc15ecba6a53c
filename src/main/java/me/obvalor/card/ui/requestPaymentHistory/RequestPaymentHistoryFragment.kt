/*
 * Shows the payment request history list and its status filter. The view model loads pages and
 * exposes state, progress events and a filter label, which this fragment renders. The fragment
 * passes row taps, filter choices and detail navigation back to the view model. The adapter's
 * callbacks lead to markItem in edit mode and to openDetail otherwise. Filter choices from
 * FilterDialog become a query map for applyFilter. The view model then reloads, and the label it
 * returns replaces the default status text.
 */
package me.obvalor.card.ui.requestPaymentHistory

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.di2.LayoutIds2
import me.obvalor.di2.ViewIds
import me.obvalor.core.SearchBaseEvent
import me.obvalor.core.extensions.onClick
import me.obvalor.core.filter.ConfigStatus
import me.obvalor.core.filter.ConfigType
import me.obvalor.core.filter.FilterDialog
import me.obvalor.core.filter.FilterDialogListener
import me.obvalor.core.filter.FilterType
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.swipe.SwipeFragment
import me.obvalor.core.view.EmptyPlaceholderView
import me.obvalor.model.RequestPaymentHistoryData
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RequestPaymentHistoryFragment : SwipeFragment(LayoutIds2.fragment_request_payment_history) {

    /**
     * Each call of getFragment() returns a new fragment instance.
     */
    class Factory : SupportAppScreen() {
        override fun getFragment(): Fragment = RequestPaymentHistoryFragment()
    }

    override val viewModel: RequestPaymentHistoryViewModel by viewModel()

    /**
     * The adapter is built once per fragment instance, and its callbacks reach the view model
     * lazily through the delegate.
     */
    private val adapter = RequestPaymentHistoryAdapter(
        onNoteClick = { navigateToDetail(it) },
        onMarkClick = { viewModel.markItem(it) }
    )

    private lateinit var filterDialog: FilterDialog
    private var queryParams: MutableMap<String, String> = mutableMapOf()

    override val mAdapter: RequestPaymentHistoryAdapter
        get() = adapter

    /**
     * Throws if read while the fragment has no view, because findViewById runs on view and the
     * result is asserted non-null.
     */
    override val mRecyclerView: RecyclerView
        get() = view?.findViewById<RecyclerView>(ViewIds.recycler_view)!!

    /**
     * The view already exists here, so setupFilter and bindLabels can call requireView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("request-payment.history".getLabel)
        queryParams = mutableMapOf()
        setupFilter()
        // LiveData delivers values only once the view lifecycle is started, which is after
        // bindLabels has set "status.all". A stored filter label therefore overwrites that
        // default.
        viewModel.filterLabelLive.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(ViewIds.status)
                .text = it
        })
        viewModel.state.observe(viewLifecycleOwner, StateObserver)
        viewModel.events.observe(viewLifecycleOwner, Observer {
            // Only progress events affect the UI, by toggling the adapter's progress bar. Every
            // other event is ignored.
            when (it!!) {
                SearchBaseEvent.SHOW_PROGRESS -> mAdapter.showProgressbar()
                SearchBaseEvent.HIDE_PROGRESS -> mAdapter.hideProgressbar()
                else -> Unit
            }
        })
        bindLabels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupFilter() {
        filterDialog = FilterDialog(
            requireContext(),
            FilterType.REQUEST,
            object : FilterDialogListener {
                // The filter is applied only when both a status and a type are chosen. If either
                // is null, the current list and query stay as they are.
                override fun select(status: ConfigStatus?, configType: ConfigType?) {
                    if (status != null && configType != null) {
                        // This local map shadows the fragment's field and becomes the view model's
                        // queryParams. For example, status "a" and type "b" give {status=a,
                        // type=b}, and paging keys are added to it on load.
                        val queryParams = mutableMapOf<String, String>()
                        queryParams["status"] = status.value
                        queryParams["type"] = configType.value
                        viewModel.applyFilter(queryParams)
                    }
                }
            }
        )

        val filterRelativeLayout =
            requireView().findViewById<RelativeLayout>(ViewIds.status_layout)
        filterRelativeLayout.onClick {
            filterDialog.show()
        }
    }

    /**
     * Navigation goes through the view model, which builds the detail screen and pushes it on its
     * router.
     */
    private fun navigateToDetail(data: RequestPaymentHistoryData) {
        viewModel.openDetail(data)
    }

    private fun bindLabels() {
        // Two spaces follow the colon so the label and the status text stay visually apart.
        requireView().findViewById<TextView>(ViewIds.status_label)
            .text = "${"fields.showing".getLabel}:  "
        requireView().findViewById<TextView>(ViewIds.status)
            .text = "status.all".getLabel
        requireView().findViewById<EmptyPlaceholderView>(ViewIds.empty_history_layout)
            .setText("request-payment.empty".getLabel)
    }

    override fun emptyScreen() {
        requireView().findViewById<EmptyPlaceholderView>(ViewIds.empty_history_layout).visibility =
            View.VISIBLE
    }

    override fun hideEmptyScreen() {
        requireView().findViewById<EmptyPlaceholderView>(ViewIds.empty_history_layout).visibility =
            View.GONE
    }
}

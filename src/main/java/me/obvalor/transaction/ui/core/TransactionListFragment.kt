/*
 * Shows a paged, filterable list of transactions with main and pending balances, and the screen
 * follows the LiveData exposed by TransactionViewModel. onViewCreated sets up the list, the
 * observers and the filter dialog. The view model's state then picks which of the list, the empty
 * layout or the retry layout is shown. Reaching the end of the list asks for more pages, while the
 * coverSwipe callback and the retry button call refresh, and a filter choice replaces the view
 * model's filter params. An adapter data observer scrolls to the top when new items arrive at the
 * start, and onDestroyView removes that observer and detaches the adapter.
 */
package me.obvalor.transaction.ui.core

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.HasNewModel
import me.obvalor.core.State
import me.obvalor.core.addOnPaginationListener
import me.obvalor.core.coverSwipe
import me.obvalor.core.extensions.addDivider
import me.obvalor.core.extensions.findViewByIdLast
import me.obvalor.core.extensions.onClick
import me.obvalor.core.filter.ConfigStatus
import me.obvalor.core.filter.ConfigType
import me.obvalor.core.filter.FilterDialog
import me.obvalor.core.filter.FilterDialogListener
import me.obvalor.core.filter.FilterType
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class TransactionListFragment : BaseFragment(R.layout.transaction_list) {

    override val viewModel: TransactionViewModel by viewModel()

    /**
     * The adapter is lazy on the fragment instance, not on the view, so the same adapter is
     * reattached each time the view is recreated. Its callback goes to handleNewAction, which the
     * "has new" label also calls.
     */
    private val adapter by lazy {
        TransactionAdapter {
            viewModel.handleNewAction()
        }
    }

    private lateinit var layoutManager: LinearLayoutManager

    /**
     * This is kept so onDestroyView can unregister the observer. It is null whenever no view is
     * attached.
     */
    private var dataObserver: RecyclerView.AdapterDataObserver? = null

    private lateinit var filterDialog: FilterDialog

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only on first creation, so coming back to the screen
        // checks for new items again.
        viewModel.checkNew()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar("transactions.title".getLabel, true)

        setAdapter()

        viewModel.mainBalanceLive.observe(viewLifecycleOwner) {
            initBalance(it)
        }

        viewModel.pendingBalanceLive.observe(viewLifecycleOwner) {
            initPendingBalance(it)
        }

        viewModel.itemsLive.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }

        viewModel.filterLabel.observe(viewLifecycleOwner) {
            // With no filter label (no filter chosen) the default stays.
            view.findViewById<TextView>(R.id.status).text = it ?: "status.all".getLabel
        }

        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                State.LOADING -> hideRetry()
                State.EMPTY -> emptyScreen()
                State.DATA -> showList()
                State.ERROR -> showErrorState()
                else -> {
                    // nothing happen
                }
            }
        }

        viewModel.label.observe(viewLifecycleOwner) { lbl ->

            val hasNewLabel = view.findViewByIdLast<TextView>(R.id.has_new_label)
            // The label shows only when the list is visible and the text is non-empty. For
            // example, in the EMPTY state the list is hidden, so the label stays hidden even with
            // text. findViewByIdLast may return null, which is why every access uses a safe call.
            hasNewLabel?.isVisible = requireView().findViewById<RecyclerView>(R.id.list).visibility == View.VISIBLE && !lbl.isNullOrEmpty()
            hasNewLabel?.text = lbl
            hasNewLabel?.onClick {
                viewModel.handleNewAction()
            }
            requireView().findViewById<FrameLayout>(R.id.has_new_layout).apply {
                // The container follows the label. If the label view is null, its visibility is
                // not VISIBLE, so the layout becomes GONE.
                visibility = if (hasNewLabel?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
        }

        setupFilters()
        setStatusLabels()
    }

    private fun setAdapter() {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.list).coverSwipe {
            viewModel.refresh()
        }
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list).addDivider(R.color.gpDivider)
        // Reaching the end is not enough on its own. Once isPagingStopped is true, scrolling no
        // longer calls loadMore.
        requireView().findViewById<RecyclerView>(R.id.list).addOnPaginationListener(layoutManager) { reachedEnd ->
            if (reachedEnd && !viewModel.isPagingStopped) {
                viewModel.loadMore()
            }
        }

        dataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                // This reads the view model's current list rather than the adapter. A null or
                // empty list returns early without scrolling.
                val firstModel = viewModel.itemsLive.value?.firstOrNull() ?: return
                val hasNew = (firstModel is HasNewModel)
                // Jump back to the top when items are inserted at the start, unless the first item is the "has new" marker
                if (positionStart == 0 && !hasNew) view?.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(0)
            }
        }
        // The observer is registered once per view and removed in onDestroyView, so recreated
        // views do not stack observers on the shared adapter.
        adapter.registerAdapterDataObserver(dataObserver!!)
    }

    private fun emptyScreen() {
        requireView().findViewById<RecyclerView>(R.id.list).hide()
        requireView().findViewById<LinearLayout>(R.id.no_transaction_layout).show()
        requireView().findViewById<TextView>(R.id.no_transactions_tv).text = "transactions.empty".getLabel
        // The retry layout is hidden so an earlier error does not stay over the empty message.
        requireView().findViewById<View>(R.id.retry_layout).hide()
    }

    private fun showList() {
        // This does not hide retry_layout. That happens only through hideRetry in the LOADING
        // state.
        requireView().findViewById<RecyclerView>(R.id.list).show()
        requireView().findViewById<LinearLayout>(R.id.no_transaction_layout).hide()
    }

    private fun showErrorState() {
        requireView().findViewById<View>(R.id.retry_layout).show()
        requireView().findViewById<View>(R.id.retry_layout).findViewById<TextView>(R.id.error_message).text = "messages.error-on-server".getLabel
        requireView().findViewById<View>(R.id.retry_layout).findViewById<TextView>(R.id.try_again).text = "actions.try-again".getLabel
        requireView().findViewById<LinearLayout>(R.id.no_transaction_layout).hide()
        // A new click handler replaces the old one each time the error state is shown, so repeated
        // errors still trigger a single refresh per click.
        requireView().findViewById<TextView>(R.id.try_again).onClick {
            viewModel.refresh()
        }
    }

    private fun hideRetry() {
        requireView().findViewById<View>(R.id.retry_layout).hide()
    }

    private fun setupFilters() {
        filterDialog = FilterDialog(requireContext(),
            FilterType.TRANSACTION,
            object : FilterDialogListener {
                override fun select(status: ConfigStatus?, type: ConfigType?) {
                    // Both a status and a type are needed. A partial selection returns early and
                    // leaves the current filter unchanged.
                    if (status == null || type == null) return
                    val params = mutableMapOf<String, String>().apply {
                        put("status", status.value)
                        put("type", type.value)
                    }
                    // The map always holds exactly the two keys "status" and "type".
                    viewModel.replaceFilterParams(params)
                }
            })
        requireView().findViewById<TextView>(R.id.status_label).onClick {
            filterDialog.show()
        }
        requireView().findViewById<ImageView>(R.id.filter).onClick {
            filterDialog.show()
        }
        requireView().findViewById<TextView>(R.id.status).onClick {
            filterDialog.show()
        }
    }

    private fun setStatusLabels() {
        requireView().findViewById<TextView>(R.id.status_label).text = "fields.showing".getLabel
        // This sets the default text at creation. The filterLabel observer only delivers once the
        // view lifecycle starts, so its value then replaces this default.
        requireView().findViewById<TextView>(R.id.status).text = "status.all".getLabel
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so its observer is removed here. Otherwise it would keep
        // pointing at a destroyed view.
        dataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        dataObserver = null
        // Clearing the adapter lets the old RecyclerView release it before the next view attaches
        // it again.
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = null
        super.onDestroyView()
    }

    /**
     * Each navigation to this screen builds a new fragment instance.
     */
    object Factory : SupportAppScreen() {
        override fun getFragment(): TransactionListFragment {
            return TransactionListFragment()
        }
    }
}

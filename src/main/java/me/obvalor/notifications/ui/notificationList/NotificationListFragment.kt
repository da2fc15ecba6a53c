/*
 * Shows one notification section of a parent screen, with its list view model built from the
 * parent-scoped shared view model and the NOTIFICATION_TYPE argument. onViewCreated wires up the
 * RecyclerView, then observes combinedItems to switch between the list and an empty placeholder
 * and to record this type's visibility in the shared sectionStates map. Swipes, pagination and
 * refresh go to the view models, and the label LiveData drives the has-new banner. The adapter is
 * held by the fragment across view recreations, so onDestroyView detaches it and its data
 * observer.
 */
package me.obvalor.notifications.ui.notificationList

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.HasNewModel
import me.obvalor.core.NOTIFICATION_TYPE
import me.obvalor.core.State
import me.obvalor.core.addOnPaginationListener
import me.obvalor.core.coverSwipe
import me.obvalor.core.extensions.addDivider
import me.obvalor.core.extensions.findViewByIdLast
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.view.EmptyPlaceholderView
import me.obvalor.notifications.ui.core.NotificationsViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

@Suppress("TooManyFunctions")
class NotificationListFragment : BaseFragment(R.layout.fragment_notification_list) {
    /**
     * The delegate is resolved on first access and needs both the arguments bundle and, through
     * sharedViewModel, a parent fragment; without either, requireArguments or the !! throws.
     */
    override val viewModel: NotificationsListViewModel by viewModel {
        parametersOf(sharedViewModel, requireArguments().getString(NOTIFICATION_TYPE))
    }

    /**
     * Scoped to the parent fragment, so this instance is shared with anything else that resolves
     * it from the same owner.
     */
    private val sharedViewModel: NotificationsViewModel by sharedViewModel(owner = { ViewModelOwner.from(parentFragment!!) })

    private val bottomNavigation: BottomNavigationView by lazy {
        requireActivity().findViewById(R.id.navigation)
    }

    /**
     * Created once per fragment, not per view, so the same adapter is reattached whenever the view
     * is rebuilt.
     */
    private val adapter by lazy {
        NotificationListAdapter(sharedViewModel, viewModel)
    }

    private var dataObserver: RecyclerView.AdapterDataObserver? = null

    private val notificationType by lazy {
        arguments?.getString(NOTIFICATION_TYPE)
    }

    /**
     * Copies the current map or starts an empty one, then sets only this type's entry; for example
     * {a=true} saved as false for type b gives {a=true, b=false}. The !! throws if the
     * NOTIFICATION_TYPE argument is missing.
     */
    private fun saveVisibility(visibility: Boolean) {
        var visibilities = sharedViewModel.sectionStates.value?.toMutableMap()
        if (visibilities == null) visibilities = mutableMapOf()
        visibilities.putAll(mapOf(notificationType!! to visibility))
        sharedViewModel.sectionStatesSource.value = visibilities
    }

    private fun setAdapter() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.list).apply {
            this.layoutManager = layoutManager
            adapter = this@NotificationListFragment.adapter
            this@NotificationListFragment.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    val lastItem = viewModel.combinedItems.value?.lastOrNull()
                    // Jumps to the top only for inserts at position 0, and only when the list is
                    // non-empty and its last item is not the has-new banner.
                    if (lastItem != null && positionStart == 0 && lastItem !is HasNewModel) {
                        this@NotificationListFragment.view?.findViewById<RecyclerView>(R.id.list)
                            ?.scrollToPosition(0)
                    }
                }
            }.also { dataObserver = it })

            coverSwipe(viewModel::refresh)
            addDivider(R.drawable.notification_divider)
        }
        val swipeCallback = NotificationSwipeCallback(
            requireContext(),
            sharedViewModel::deleteNotification,
            sharedViewModel::onNotificationSelected
        )
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        // Re-attaching the helper resets a swiped item
        swipeCallback.resetSwipe = {
            itemTouchHelper.attachToRecyclerView(null)
            itemTouchHelper.attachToRecyclerView(view?.findViewById(R.id.list))
        }
        itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.list))
        // The listener's flag alone is not enough, and loadMore runs only while the view model has
        // not stopped paging.
        requireView().findViewById<RecyclerView>(R.id.list).addOnPaginationListener(layoutManager) {
            if (it && !viewModel.isPagingStopped) {
                viewModel.loadMore()
            }
        }
    }

    /**
     * Unregisters the observer and clears the RecyclerView's adapter before super, because the
     * fragment-held adapter outlives this view.
     */
    override fun onDestroyView() {
        dataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        dataObserver = null
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Checks for new notifications on every resume, not just the first.
        viewModel.checkNew()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapter()
        requireView().findViewById<EmptyPlaceholderView>(R.id.no_notification)
            .setText("notifications.empty".getLabel)

        // Writes the stored value for this type back through sectionStatesSource, where a null
        // value becomes false and a type with no entry is left alone.
        val visibilities = sharedViewModel.sectionStates.value
        if (visibilities != null && visibilities.containsKey(notificationType)) {
            saveVisibility(visibilities[notificationType] ?: false)
        }

        viewModel.combinedItems.observe(viewLifecycleOwner) { result ->
            val emptyState = result.isEmpty() || viewModel.state.value == State.EMPTY
            requireView().findViewById<EmptyPlaceholderView>(R.id.no_notification).visibility =
                if (emptyState) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView>(R.id.list).visibility =
                if (emptyState) View.GONE else View.VISIBLE

            // sectionStates is left unchanged while loading. In DATA state the saved value is
            // whether the placeholder is hidden, so three items give true, and any other
            // non-loading state saves false.
            if (viewModel.state.value != State.LOADING) {
                saveVisibility(
                    if (viewModel.state.value == State.DATA)
                        requireView().findViewById<EmptyPlaceholderView>(R.id.no_notification).visibility != View.VISIBLE
                    else false
                )
            }

            adapter.submitList(result)
        }

        viewModel.label.observe(viewLifecycleOwner) { label ->
            val tvHasNewNotifications = lazy { view.findViewByIdLast(R.id.tvHasNewNotifications) as TextView? }
            tvHasNewNotifications.value?.apply {
                // The banner shows only when the list itself is visible and the label is
                // non-empty, and has_new_layout then follows the banner's visibility.
                isVisible = requireView().findViewById<RecyclerView>(R.id.list).visibility == View.VISIBLE && label.isNullOrEmpty().not()
            }
            tvHasNewNotifications.value?.text = label
            tvHasNewNotifications.value?.onClick { viewModel.handleNewResponse() }
            requireView().findViewById<FrameLayout>(R.id.has_new_layout).visibility =
                if (tvHasNewNotifications.value?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }

        // Only the section whose type matches the shared filter calls submitIds.
        sharedViewModel.filterTypeLive.observe(viewLifecycleOwner) {
            if (it == notificationType) {
                viewModel.submitIds()
            }
        }

        // In edit mode the bottom padding matches the bottom navigation's height, and otherwise it
        // is set to the current top padding.
        sharedViewModel.isEditMode.observe(viewLifecycleOwner) {
            requireView().findViewById<RecyclerView>(R.id.list).apply {
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    if (it) bottomNavigation.height else paddingTop
                )
            }
        }
    }
}

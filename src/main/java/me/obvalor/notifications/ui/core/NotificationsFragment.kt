/*
 * Hosts a tabbed list of notification categories. The view model's notification types drive the
 * tabs and the pager, and the selected tab is sent back to it as the filter type. Edit mode swaps
 * the bottom navigation for an edit bar and retitles the toolbar's edit item. That item's
 * visibility follows the per-section states for the current tab. A timed undo snackbar appears
 * while undo ids exist.
 */
package me.obvalor.notifications.ui.core

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.fragment_notifications.*
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.show
import me.obvalor.core.extensions.addOnSelect
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.view.TimerUndoSnackbar
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

@Suppress("DEPRECATION")
class NotificationsFragment : BaseFragment(R.layout.fragment_notifications) {

    /**
     * Screen key used for navigation; each getFragment call builds a new fragment instance.
     */
    object NotificationsFragmentFactory : SupportAppScreen() {
        override fun getFragment() = NotificationsFragment()
    }

    override val viewModel: NotificationsViewModel by viewModel()
    private var editMenuItem : MenuItem? = null
    /**
     * Looked up lazily from the host activity's layout, so it resolves only after the fragment is
     * attached. It anchors the undo snackbar and is hidden during edit mode.
     */
    private val bottomNavigation by lazy {
        requireActivity().findViewById<BottomNavigationView>(R.id.navigation)
    }

    private val pagerAdapter by lazy { NotificationsPagerAdapter(childFragmentManager) }

    /**
     * Created on first use and anchored to the activity's bottom navigation. It calls the view
     * model's clearUndo and deleteUndo.
     */
    private val timerUndoSnackbar:TimerUndoSnackbar by lazy {
        TimerUndoSnackbar(bottomNavigation,
            { viewModel.clearUndo() },
            viewModel::deleteUndo
        )
    }

    /**
     * Shows the undo snackbar while the set of undo ids is non-empty and cancels it once the set
     * is empty.
     */
    private val selectionObserver by lazy {
        Observer<Set<Int>> {
            when {
                it.isNotEmpty() -> timerUndoSnackbar.show()
                it.isEmpty() -> timerUndoSnackbar.cancel()
            }
        }
    }

    /**
     * Reads the current filter type and looks it up in the section-state map. A missing map or
     * missing key counts as false, which keeps the edit item hidden.
     */
    private fun isCurrentTabSelected(): Boolean {
        val currentItem = viewModel.filterType.value as String?
        return viewModel.sectionStates.value?.get(currentItem) ?: false
    }

    private fun setupTabs() {
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnSelect {
            // The !! throws if the labels are not set yet or the tab's label has no value.
            viewModel.setFilterType(pagerAdapter.getValueAt(it)!!)
            editMenuItem?.isVisible = isCurrentTabSelected()
        }
    }

    private fun setupViewPager() {
        viewPager.adapter = pagerAdapter
        // With swiping turned off, pages change only through the tabs.
        viewPager.setPagingEnabled(false)
    }

    @SuppressLint("WrongConstant")
    private fun setOnBottomSheetClick() {
        mark.text = "actions.mark-all".getLabel
        read.text = "actions.do_read".getLabel
        delete.text = "actions.delete".getLabel
        unread.text = "actions.do_unread".getLabel

        // Each action button forwards straight to a view model call without arguments.
        mark.onClick { viewModel.emitFilter() }
        read.onClick { viewModel.resetSelection() }
        delete.onClick { viewModel.commitPending() }
        unread.onClick { viewModel.resetDeleting() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("notifications.title".getLabel, true)
        setupViewPager()
        setupTabs()
        setOnBottomSheetClick()
        viewModel.state.observe(viewLifecycleOwner, Observer {
            // Any state other than LOADING or DATA hides both the progress view and the pager.
            progress.visibility = if (it == State.LOADING) View.VISIBLE else View.GONE
            viewPager.visibility = if (it == State.DATA) View.VISIBLE else View.GONE

        })

        viewModel.notificationTypes.observe(viewLifecycleOwner, Observer {
            pagerAdapter.setLabels(it)
            // Keeping as many offscreen pages as there are types keeps every tab's list fragment
            // alive; for example, five types keep all five pages loaded.
            viewPager.offscreenPageLimit = it.size
        })

        viewModel.isEditMode.observe(viewLifecycleOwner, Observer { isEditMode ->
            bottomNavigation?.apply { isVisible = !isEditMode }
            editBar?.apply { isVisible = isEditMode }
            editMenuItem?.title = if (isEditMode) "actions.done".getLabel else "actions.edit".getLabel
            // Entering or leaving edit mode drops any pending changes.
            viewModel.clearPending()
        })

        viewModel.undoIds.observe(requireActivity(), selectionObserver)
        // Every filter change, including switching tabs, forces edit mode off.
        viewModel.filterType.observe(viewLifecycleOwner, Observer { viewModel.changeEditMode(false) })
        viewModel.sectionStates.observe(viewLifecycleOwner, Observer {
            editMenuItem?.run {
                // When the current tab has no entry in the map, the item keeps its existing
                // visibility.
                isVisible = it[pagerAdapter.getValueAt(viewPager.currentItem)] ?: editMenuItem?.isVisible!!
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the options menu callbacks below are not invoked.
        this.setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_edit, menu)
        editMenuItem = menu.findItem(R.id.edit_menu_item)
        editMenuItem?.apply {
            title = "actions.edit".getLabel
            // The menu may be created after the data arrives, so its visibility is seeded from the
            // current state here.
            isVisible = isCurrentTabSelected()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restores the bottom navigation, which edit mode may have hidden. It belongs to the
        // activity and outlives this view.
        bottomNavigation?.show()
    }

    // The undo timer's snackbar outlives this fragment's views, so the observer stays until the
    // fragment itself is destroyed.
    override fun onDestroy() {
        viewModel.undoIds.removeObserver(selectionObserver)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Called without an argument here, whereas the filter observer passes false.
        if (item.itemId == R.id.edit_menu_item) viewModel.changeEditMode()
        return super.onOptionsItemSelected(item)
    }

}

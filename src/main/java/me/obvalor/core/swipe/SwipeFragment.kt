package me.obvalor.core.swipe

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import androidx.core.view.isVisible

import me.obvalor.core.BaseFragment
import me.obvalor.core.R
import me.obvalor.core.SwipeModel
import me.obvalor.core.addOnPaginationListener
import me.obvalor.core.coverSwipe
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.core.view.TimerUndoSnackbar

/**
 * Implementation of swipe actions for fragments with SwipeAdapter and SwipeViewModel
 */
abstract class SwipeFragment(layoutRes: Int) : BaseFragment(layoutRes) {
    /**
     * Created in setAdapter, so any access before onActivityCreated throws because the property is
     * lateinit.
     */
    private lateinit var mLayoutManager: LinearLayoutManager

    /**
     * Stays null until onCreateOptionsMenu runs, which is why every use goes through a safe call.
     */
    private var editMenuItem: MenuItem? = null

    /**
     * Caches whether the edit item should show, because the items observer can fire before the
     * menu is inflated; onCreateOptionsMenu applies the cached value once the item exists.
     */
    private var isShowEditOptionMenu = false

    /**
     * Holds the list's own bottom padding from the layout, read in setAdapter before any edit-mode
     * change, so leaving edit mode restores it instead of keeping the navigation height.
     */
    private var listBottomPadding = 0

    /**
     * Looked up in the host activity on first use; that first access must come while the fragment
     * is attached, or requireActivity throws.
     */
    private val bottomNavigation by lazy {
        requireActivity().findViewById<BottomNavigationView>(R.id.navigation)
    }

    /**
     * Built on first use, anchored to the bottom navigation; its two callbacks hand the final
     * delete and the undo back to the view model.
     */
    private val timerUndoSnackbar: TimerUndoSnackbar by lazy {
        TimerUndoSnackbar(
            bottomNavigation,
            viewModel::deleteFinally,
            viewModel::deleteUndo
        )
    }



    abstract override val viewModel: SwipeViewModel

    abstract val mAdapter: SwipeAdapter

    abstract val mRecyclerView: RecyclerView

    abstract fun emptyScreen()

    abstract fun hideEmptyScreen()


    /**
     * Only flips the mode in the view model; the isEditMode observer then updates the navigation,
     * padding, bottom sheet, adapter and menu title.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit_menu_item -> viewModel.changeEditMode()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_edit, menu)
        editMenuItem = menu.findItem(R.id.edit_menu_item)
        editMenuItem?.title = "actions.edit".getLabel
        checkEditOptionVisibility()
    }

    private fun checkEditOptionVisibility() {
        editMenuItem?.isVisible = isShowEditOptionMenu
    }

    /**
     * Without this call the fragment's onCreateOptionsMenu is not invoked, so the edit item would
     * never appear.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    private fun setAdapter() {
        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val recyclerView: RecyclerView = mRecyclerView
        recyclerView.layoutManager = mLayoutManager
        listBottomPadding = recyclerView.paddingBottom
        recyclerView.adapter = mAdapter

        recyclerView.coverSwipe(viewModel::refresh)

        // A page is requested only when the listener reports a new page and the view model has not
        // stopped paging.
        recyclerView.addOnPaginationListener(mLayoutManager) { newPage ->
            if (newPage && !viewModel.isPagingStopped) {
                viewModel.loadMore()
            }
        }

        // A swiped item is wrapped in a one-element list for addToDelete; a null item is ignored,
        // and the second callback does nothing.
        val swipeAdapterItem = SwipeAdapterItem(requireContext(), {
            it?.let { item -> viewModel.addToDelete(listOf(item)) }
        }) { }
        ItemTouchHelper(swipeAdapterItem).run {
            // Re-attaching the helper drops the current swipe state
            swipeAdapterItem.resetSwipe = {
                attachToRecyclerView(null)
                attachToRecyclerView(mRecyclerView)
            }
            attachToRecyclerView(mRecyclerView)
        }
    }

    /**
     * Read and unread are hidden here; mark and delete act on all marked items through the view
     * model.
     */
    private fun setOnBottomSheetClick() {
        view?.findViewById<TextView>(R.id.mark)?.apply {
            onClick { viewModel.changeMarkAll() }
            text = "actions.mark-all".getLabel
        }
        view?.findViewById<TextView>(R.id.read)?.apply {
            hide()
            text = "actions.do_read".getLabel
        }
        view?.findViewById<TextView>(R.id.unread)?.apply {
            hide()
            text = "actions.do_unread".getLabel
        }
        view?.findViewById<TextView>(R.id.delete)?.apply {
            onClick { viewModel.deleteMarkedItems() }
            text = "actions.delete".getLabel
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Adapter and padding are set up before the refresh and the observers, because the
        // observers use mAdapter, listBottomPadding and the list's padding.
        setAdapter()
        setOnBottomSheetClick()

        viewModel.refresh()

        // A null list only clears the adapter and leaves visibility and the menu flag as they
        // were; a non-null list is copied into an ArrayList, and an empty one hides the edit item,
        // sets the list to GONE and calls emptyScreen.
        viewModel.items.observe(viewLifecycleOwner,
            Observer<List<SwipeModel>?> { list ->
                list?.let {
                    isShowEditOptionMenu = it.isNotEmpty()
                    checkEditOptionVisibility()
                    mAdapter.updateItems(ArrayList(it))
                    if(it.isEmpty()) {
                        mRecyclerView.visibility = View.GONE
                        emptyScreen()
                    } else {
                        mRecyclerView.visibility = View.VISIBLE
                        hideEmptyScreen()
                    }
                } ?: mAdapter.clearItems()
            })
        viewModel.isEditMode.observe(viewLifecycleOwner,
            Observer<Boolean> { isEdit ->
                bottomNavigation?.let { it.isVisible = !isEdit }

                // While editing, the list keeps room for the bottom sheet in place of the navigation
                mRecyclerView.apply {
                    val currentLeft = paddingLeft
                    val currentTop = paddingTop
                    val currentRight = paddingRight
                    // The navigation height is read each time the observer fires: with a
                    // navigation 56 px tall, editing gives a bottom padding of 56, and leaving
                    // edit mode goes back to listBottomPadding.
                    val currentBottom =
                        if (isEdit) bottomNavigation.height else listBottomPadding
                    setPadding(currentLeft, currentTop, currentRight, currentBottom)
                }

                view?.findViewById<LinearLayout>(R.id.bottom_sheet)
                    ?.let { it.isVisible = isEdit }

                mAdapter.editMode = isEdit

                editMenuItem?.title = (if(isEdit) "actions.done" else "actions.edit").getLabel
            })

        // True shows the undo snackbar; false or null cancels it.
        viewModel.timerShow.observe(viewLifecycleOwner, Observer<Boolean?> {
            if (it == true) timerUndoSnackbar.show() else timerUndoSnackbar.cancel()
        })

        viewModel.deleteItems
            .observe(viewLifecycleOwner,
                Observer<List<SwipeModel>?> { }
            )
    }

    /**
     * The view can be destroyed while edit mode has the navigation hidden, so it is shown again
     * here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bottomNavigation?.show()
    }
}

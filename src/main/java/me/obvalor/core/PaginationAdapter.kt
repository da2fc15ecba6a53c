/*
 * Base recycler adapter for paged lists that takes its rows either from its own items list or from
 * a list submitted to ListAdapter, as isListAdapter picks. Subclasses supply view types, holders
 * and binding, while the base class keeps type 1000 for a loading row. showProgressbar and
 * hideProgressbar post to a Handler on the calling thread's looper. There they append or remove
 * one shared loading item at the end of items and notify only that row.
 */
package me.obvalor.core

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import me.obvalor.core.extensions.diffCallback

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

abstract class PaginationAdapter @JvmOverloads constructor(diffCallback: DiffUtil.ItemCallback<GPBaseModel> = diffCallback { it.first == it.second }) :
    ListAdapter<GPBaseModel, BaseViewHolder>(diffCallback), KoinComponent {

    protected val sharedPrefsManager: SharedPrefsManager by lazy(LazyThreadSafetyMode.NONE) { get<SharedPrefsManager>() }

    // Backs the count and the rows when isListAdapter is false; updateItems replaces it rather
    // than changing it in place.
    protected var items: ArrayList<GPBaseModel> = arrayListOf()

    fun updateItems(items: List<GPBaseModel>) {
        // The argument is copied, so later edits do not share it.
        this.items = ArrayList(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        // Emptying in place also drops any loading item that is showing.
        items.clear()
        notifyDataSetChanged()
    }

    protected open val isListAdapter: Boolean = false

    // When isListAdapter is false, the count and rows come from items rather than any submitted
    // list.
    override fun getItemCount() =
        if (isListAdapter) super.getItemCount() else items.size

    override fun getItem(position: Int): GPBaseModel {
        return if (isListAdapter) super.getItem(position) else items[position]
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) =
        bindViewHolder(holder, getItem(position), position)

    abstract fun createViewHolder(viewType: Int, parent: ViewGroup): BaseViewHolder

    // Loading items get the reserved type before the subclass is asked, so createItemViewType
    // never sees a LoadingModel.
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is LoadingModel) ITEM_LOADING else createItemViewType(item)
    }

    abstract fun createItemViewType(item: GPBaseModel): Int

    abstract fun bindViewHolder(holder: BaseViewHolder, item: GPBaseModel, position: Int)

    // Subclass view types must differ from this value, or onCreateViewHolder builds a loading row
    // for them.
    private val ITEM_LOADING = 1000
    // One instance serves every show and hide, so indexOf finds it by identity.
    private val progressBarItem = LoadingModel()

    fun showProgressbar() {
        // Runs later on this thread's looper; the check inside stops a second loading row if this
        // is called twice.
        Handler().post {
            if (items.indexOf(progressBarItem) < 0) {
                // The index is taken before adding, so it is the new last position: with 10 items
                // it is 10.
                val position = items.size
                items.add(progressBarItem)
                notifyItemInserted(position)
            }
        }
    }

    fun hideProgressbar() {
        Handler().post {
            // indexOf gives -1 when the item is absent, so hiding twice does nothing.
            val position = items.indexOf(progressBarItem)
            if (position != -1) {
                items.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder = when (viewType) {
            ITEM_LOADING -> {
                // Reuses the loading dialog layout as the row view, inflated without attaching it
                // to the parent.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.dialog_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                createViewHolder(viewType, parent)
            }
        }
        return holder
    }
}

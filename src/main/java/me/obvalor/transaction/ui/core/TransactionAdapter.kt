/*
 * Paginated list of transactions plus a has-new banner row. Each model maps to a view type, which
 * picks the layout and holder, and binding casts the model back to its own type. The diff callback
 * is built from ItemCallbackMatcher, so a transaction is identified by its txnId.
 */
package me.obvalor.transaction.ui.core

import android.view.LayoutInflater
import android.view.ViewGroup
import me.obvalor.core.BaseViewHolder
import me.obvalor.core.GPBaseModel
import me.obvalor.core.HasNewModel
import me.obvalor.core.HasNewViewHolder
import me.obvalor.core.PaginationAdapter
import me.obvalor.core.extensions.diffCallback
import me.obvalor.model.TransactionData
import me.obvalor.transaction.R

class TransactionAdapter(
    private val onHasNewClick: () -> Unit,
) : PaginationAdapter(diffCallback { ItemCallbackMatcher.instance(it) }) {

    override val isListAdapter: Boolean = true

    // The status color is read from the shared preferences manager on every bind.
    private fun TransactionData.colorFor(): String = sharedPrefsManager.getColorByStatus(status)

    // A TransactionData item assumes a TransactionViewHolder, and a mismatch throws
    // ClassCastException; for HasNewModel the cast is safe, so a mismatched holder is skipped.
    override fun bindViewHolder(holder: BaseViewHolder, item: GPBaseModel, position: Int) {
        (item as? TransactionData)?.run {
            (holder as TransactionViewHolder).bind(this, colorFor())
        }

        (item as? HasNewModel)?.run {
            val hasNewHolder = holder as? HasNewViewHolder
            hasNewHolder?.bind(label)
        }
    }

    // Any item that isn't a HasNewModel gets the transaction type.
    override fun createItemViewType(item: GPBaseModel): Int {
        return when (item) {
            is HasNewModel -> VIEW_ITEM_TYPE_HAS_NEW
            else -> VIEW_ITEM_TYPE_TXN
        }
    }

    override fun createViewHolder(viewType: Int, parent: ViewGroup): BaseViewHolder = when (viewType) {
        VIEW_ITEM_TYPE_HAS_NEW -> {
            val has_new_model_view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_has_new, parent, false)
            HasNewViewHolder(has_new_model_view, onHasNewClick)
        }
        else -> {
            val transaction_view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transaction, parent, false)

            TransactionViewHolder(transaction_view)
        }
    }

    companion object {
        const val VIEW_ITEM_TYPE_TXN = 10
        const val VIEW_ITEM_TYPE_HAS_NEW = 20
    }
}

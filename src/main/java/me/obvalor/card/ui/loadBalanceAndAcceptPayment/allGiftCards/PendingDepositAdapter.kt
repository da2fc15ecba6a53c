/*
 * Feeds pending deposits to a RecyclerView, inflating itemLayout for each row and letting
 * PendingDepositViewHolder fill it. setItems replaces the whole data set at once.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards

import android.view.LayoutInflater
import android.view.ViewGroup
import me.obvalor.balance.R
import me.obvalor.model.PendingDeposits
import androidx.recyclerview.widget.RecyclerView

internal class PendingDepositAdapter(
    private val itemLayout: Int = R.layout.item_pending_deposit
) : RecyclerView.Adapter<PendingDepositViewHolder>() {

    private val items = mutableListOf<PendingDeposits>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PendingDepositViewHolder(
            LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
        )

    override fun onBindViewHolder(holder: PendingDepositViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    fun setItems(data: List<PendingDeposits>) {
        // Equal contents, compared element by element, skip the refresh. Otherwise the elements
        // are copied into the adapter's own list and every row is redrawn.
        if (items == data) return
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}

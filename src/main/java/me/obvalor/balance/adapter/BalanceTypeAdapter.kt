/*
 * Shows one image per URL in a list and makes every row report the same BalanceType, fixed at
 * construction, to the listener when tapped. Callers replace the whole URL list through
 * setImageUrls, which redraws all rows.
 */
package me.obvalor.balance.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_balance_type.view.*
import me.obvalor.balance.R
import me.obvalor.core.extensions.onClick

class BalanceTypeAdapter(
  val clickListener: OnBalanceTypeClickListener,
  val balanceType: BalanceType
) : RecyclerView.Adapter<BalanceTypeAdapter.BalanceTypeViewHolder>() {

    /**
     * Starts empty, so no rows show until setImageUrls is called.
     */
    private var imageUrls: List<String> = emptyList()

    override fun onBindViewHolder(holder: BalanceTypeViewHolder, position: Int) {
        val url = imageUrls[position]
        holder.itemView.imageView.setImageURI(url)

        // The click ignores the position, so tapping any row sends the adapter's single
        // balanceType.
        holder.itemView.onClick {
            clickListener.onBalanceTypeClick(balanceType)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceTypeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_balance_type, parent, false)
        return BalanceTypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    fun setImageUrls(newData: List<String>) {
        imageUrls = newData
        notifyDataSetChanged()
    }

    class BalanceTypeViewHolder(v: View) : RecyclerView.ViewHolder(v)
}

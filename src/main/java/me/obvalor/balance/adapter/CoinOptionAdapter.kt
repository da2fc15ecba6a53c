/*
 * Lists coin gift card options as rows showing an image, name and notes, and routes each row tap
 * to one of two callbacks depending on the option's disabled flag. The row layout defaults to
 * item_coin_option but can be swapped, provided the replacement contains the imageView, title and
 * notes views that bind looks up. setOptions replaces the whole list and redraws every row.
 */
package me.obvalor.balance.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_coin_option.view.*
import me.obvalor.balance.R
import me.obvalor.core.extensions.onClick
import me.obvalor.model.CoinGiftCardOption

class CoinOptionAdapter(
    private val itemLayout: Int = R.layout.item_coin_option,
    private val onOpenDetailedCrypto: (type: String) -> Unit,
    private val showErrorOnDisabledCrypto: (message: String) -> Unit,
) : RecyclerView.Adapter<CoinOptionAdapter.CoinOptionViewHolder>() {

    private var options: List<CoinGiftCardOption> = emptyList()

    class CoinOptionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(itemView: View, option: CoinGiftCardOption) {
            itemView.imageView.setImageURI(option.image)
            itemView.title.text = option.name
            itemView.notes.text = option.notes
        }
    }

    override fun onBindViewHolder(holder: CoinOptionViewHolder, position: Int) {
        val option = options[position]
        holder.bind(holder.itemView, option)

        holder.itemView.onClick {
            // A disabled option shows its own notes as the error message instead of opening
            // details, while an enabled one passes its type string to the detail callback.
            if (option.disabled) {
                showErrorOnDisabledCrypto.invoke(option.notes)
            } else onOpenDetailedCrypto.invoke(option.type)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinOptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
        return CoinOptionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    fun setOptions(newData: List<CoinGiftCardOption>) {
        options = newData
        notifyDataSetChanged()
    }
}

/*
 * Displays a list of string pairs as rows, with the first element as the key label and the second
 * as the value. The list is supplied at construction and cannot be replaced, so the row count
 * stays fixed for the adapter's lifetime.
 */
package me.obvalor.details.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.key_value.view.*
import me.obvalor.core.extensions.inflate
import me.obvalor.details.base.common.R

class KeyValueAdapter(
    private val data: List<Pair<String, String>>
) :
    RecyclerView.Adapter<KeyValueAdapter.KeyValueViewHolder>() {

    class KeyValueViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(pair: Pair<String, String>) {
            // The key label always ends with a colon, appended after any colon is removed from the
            // pair's first value.
            containerView.key.text = pair.first.removeSuffix(":") + ":"
            containerView.value.text = pair.second
        }

    }

    override fun onBindViewHolder(holder: KeyValueViewHolder, position: Int) {

        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyValueViewHolder {
        return KeyValueViewHolder(parent.inflate(R.layout.key_value))
    }

    override fun getItemCount(): Int = data.size

}

/*
 * Fills one scan-type row from a ScanModel: it sets the title text and shows the selection icon
 * only while the model is selected.
 */
package me.obvalor.card.ui.scanGiftCard

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R

class ScanGiftCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val title: TextView = itemView.findViewById(R.id.textView4)
    private val selectedIcon: ImageView = itemView.findViewById(R.id.ivSelectedScanType)

    fun bind(
        item: ScanModel
    ) {

        title.text = item.title
        // GONE rather than INVISIBLE, so an unselected row keeps no space for the icon.
        selectedIcon.visibility = if (item.selected) View.VISIBLE else View.GONE
    }


}

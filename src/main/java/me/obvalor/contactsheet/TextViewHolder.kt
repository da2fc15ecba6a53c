package me.obvalor.contactsheet

import android.view.ViewGroup
import android.widget.TextView
import me.obvalor.common.R

class TextViewHolder(viewGroup: ViewGroup) : BaseViewHolder2(
    me.obvalor.core.
    createView(viewGroup, R.layout.item_text)) {
    /**
     * The root of item_text must be a TextView, or this cast throws.
     */
    val textView: TextView = itemView as TextView
}

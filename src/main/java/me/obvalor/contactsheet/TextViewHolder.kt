/*
 * Inflates the item text layout into a row holder whose root must be a TextView, exposed as
 * textView.
 */
package me.obvalor.contactsheet

import android.view.ViewGroup
import android.widget.TextView
import me.obvalor.common.R
import me.obvalor.core.createView

class TextViewHolder(viewGroup: ViewGroup) : BaseViewHolder2(
    viewGroup.createView(R.layout.item_text)) {
    val textView: TextView = itemView as TextView
}

package me.obvalor.common.contactsheet

import android.view.ViewGroup
import android.widget.TextView
import me.obvalor.contactsheet.BaseViewHolder2

/**
 * A list row that shows one error message.
 */
class ErrorViewHolder(parent: ViewGroup) : BaseViewHolder2(TextView(parent.context)) {
    val messageView: TextView = itemView as TextView
}

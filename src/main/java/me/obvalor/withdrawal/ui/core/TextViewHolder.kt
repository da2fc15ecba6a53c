/*
 * Inflates the big_text_view layout into the parent and exposes that layout's root as a TextView.
 */
package me.obvalor.withdrawal.ui.core

import android.view.ViewGroup
import android.widget.TextView

import me.obvalor.core.createView
import me.obvalor.withdrawal.R

internal class TextViewHolder(parent: ViewGroup) :
    SimpleViewHolder(parent.createView(R.layout.big_text_view)) {
    /**
     * The cast requires the layout's root to be a TextView; otherwise construction throws
     * ClassCastException.
     */
    val textView = itemView as TextView
}

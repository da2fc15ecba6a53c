package me.obvalor.contactsheet

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder class for any type of view in an adapter.
 *
 */
open class BaseViewHolder2(view: View) : RecyclerView.ViewHolder(view) {


}

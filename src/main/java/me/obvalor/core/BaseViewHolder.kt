/*
 * Open RecyclerView view holder that adds nothing, for subclasses to extend.
 */
package me.obvalor.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

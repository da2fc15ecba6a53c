/*
 * Open holder base shared by the filter adapter's status, type and divider rows.
 */
package me.obvalor.core.filter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class FilterBaseViewHolder(v: View) : RecyclerView.ViewHolder(v)

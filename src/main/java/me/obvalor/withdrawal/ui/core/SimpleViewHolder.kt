/*
 * Open base holder that only wraps a view, so the withdrawal list rows can extend it.
 */
package me.obvalor.withdrawal.ui.core

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal open class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)

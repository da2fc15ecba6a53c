/*
 * Closed base for the attachment grid's holders, exposing the inflated view as containerView.
 */
package me.obvalor.settings.ui.support

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

sealed class BaseViewHolder2(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer

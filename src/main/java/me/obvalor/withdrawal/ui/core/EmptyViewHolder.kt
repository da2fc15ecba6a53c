/*
 * Row holder that only wraps the given view and adds nothing of its own.
 */
package me.obvalor.withdrawal.ui.core

import android.view.View

internal class EmptyViewHolder(view: View) : SimpleViewHolder(view)

/*
 * Holds the loading row's view and adds nothing to its base holder.
 */
package me.obvalor.core

import android.view.View

class LoadingViewHolder(view: View) : BaseViewHolder(view)

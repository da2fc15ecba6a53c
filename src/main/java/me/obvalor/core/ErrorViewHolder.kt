/*
 * Holds a row view for an error item and adds nothing to its base holder.
 */
package me.obvalor.core

import android.view.View

class ErrorViewHolder(view: View) : BaseViewHolder(view)

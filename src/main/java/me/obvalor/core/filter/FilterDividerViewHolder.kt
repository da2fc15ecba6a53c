/*
 * Divider rows need nothing beyond what the base holder provides.
 */
package me.obvalor.core.filter

import android.view.View

internal class FilterDividerViewHolder(view: View) : FilterBaseViewHolder(view)

package me.obvalor.contactsheet

import android.view.View

/**
 * Simple view holder that takes any view as its layout.
 *
 */
class PlainViewHolder(view: View) : BaseViewHolder2(view)

package me.obvalor.common.contactsheet

import android.view.View
import me.obvalor.contactsheet.BaseViewHolder2

/**
 * The row after the last list item; it binds nothing.
 */
class FooterViewHolder(view: View) : BaseViewHolder2(view)

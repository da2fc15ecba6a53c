package me.obvalor.custom

import android.content.Context
import android.widget.TextView
import me.obvalor.core.R

/**
 * Creates the Input's label TextView on first access.
 */
class LabelViewFactory(
    private val context: Context,
) : () -> TextView {
    /**
     * Builds a new TextView on each call; Input's lazy calls this once.
     */
    override fun invoke(): TextView = TextView(context, null, 0, R.style.Text_CaptionS)
}

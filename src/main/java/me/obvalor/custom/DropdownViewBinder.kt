package me.obvalor.custom

import android.view.View
import android.widget.ImageView
import android.widget.SimpleAdapter
import android.widget.TextView

/**
 * ViewBinder that hands each dropdown item to the given renderers:
 * TextViews to [onText], ImageViews to [onIcon].
 */
class DropdownViewBinder<T>(
    private val onText: (TextView, T) -> Unit,
    private val onIcon: (ImageView, T) -> Unit,
) : SimpleAdapter.ViewBinder {
    /**
     * T is erased at runtime, so the cast succeeds for any non-null data. Returning true marks
     * every view as bound, including on null data, so SimpleAdapter never applies its own binding.
     */
    @Suppress("UNCHECKED_CAST")
    override fun setViewValue(view: View?, data: Any?, textRepresentation: String?): Boolean {
        (data as? T)?.also { item ->
            (view as? TextView)?.let { onText(it, item) }
            (view as? ImageView)?.let { onIcon(it, item) }
        }
        return true
    }
}

/*
 * Shows a collapsible description. Tapping the icon toggles isShowing, the hide button clears it,
 * and each assignment swaps which views are visible and reports to onChange. Setting text copies
 * it into the description view.
 */
package me.obvalor.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.view_description.view.*

import me.obvalor.core.R
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel

class DescriptionView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    var isShowing by Delegates.observable(false) { _, _, isShowing ->
        description_space.visibility = if (isShowing) View.GONE else View.VISIBLE
        description_text.visibility = if (isShowing) View.VISIBLE else View.GONE
        description_hide.visibility = if (isShowing) View.VISIBLE else View.GONE

        // The callback receives the negation, so it gets true after the text is hidden and false
        // after it is shown.
        onChange(isShowing.not())
    }

    var onChange: (Boolean) -> Unit = {}

    // The resource default is not copied into the view, because observable runs only on later
    // assignments.
    var text: String by Delegates.observable(context.getString(R.string.no_description)) { _, _, new ->
        description_text.text = new
    }

    init {
        inflate(context, R.layout.view_description, this)

        description_icon.onClick { isShowing = !isShowing }
        description_hide.onClick { isShowing = false }

        description_hide.text = "actions.hide".getLabel
    }
}

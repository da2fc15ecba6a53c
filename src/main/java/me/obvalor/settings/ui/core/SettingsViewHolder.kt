/*
 * Fills one settings row with the icon and title of a SettingsItem.
 */
package me.obvalor.settings.ui.core

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.settings.R
import me.obvalor.settings.ui.core.SettingsAdapter.SettingsItem

class SettingsViewHolder(
    private val view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * The views are looked up on each bind. If the layout lacks iv_icon or tv_title, the safe call
     * leaves that part unset and nothing fails.
     */
    fun bind(screen: SettingsItem) {
        view.findViewById<ImageView>(R.id.iv_icon)
            ?.setImageResource(screen.iconRes)

        view.findViewById<TextView>(R.id.tv_title)
            ?.text = screen.label
    }
}

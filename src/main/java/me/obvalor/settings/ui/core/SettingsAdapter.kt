/*
 * Shows a fixed list of settings rows in a RecyclerView and reports taps through the onItemClick
 * callback. Each row matches one SettingsItem constant, in the order they are declared. The
 * adapter position is used as the index into SettingsItem.values(), so the item count and the row
 * order both follow the enum. Adding, removing or reordering constants changes the rows with no
 * other edits.
 */
package me.obvalor.settings.ui.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.settings.R

class SettingsAdapter(
    private val onItemClick: (SettingsItem) -> Unit
) : RecyclerView.Adapter<SettingsViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SettingsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_help_support, parent, false)

        return SettingsViewHolder(view)
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        holder.bind(SettingsItem.values()[position])
        // The listener is set again on every bind, so a recycled row drops its old handler. The
        // item is looked up with the position captured when the row was bound.
        holder.itemView.onClick {
            onItemClick(SettingsItem.values()[position])
        }
    }

    override fun getItemCount(): Int {
        return SettingsItem.values().size
    }

    /**
     * The labels are evaluated once, when the enum class is initialized. After that they keep
     * whatever getLabel returned at that moment.
     */
    enum class SettingsItem(
        val label: String,
        val iconRes: Int
    ) {
        FAQ(
            "fields.faq".getLabel,
            R.drawable.ic_faq
        ),

        CONTACT_SUPPORT(
            "settings.support.link".getLabel,
            R.drawable.ic_contact_support
        ),

        PRIVACY_POLICY(
            "fields.privacy-policy".getLabel,
            R.drawable.ic_privacy_policy
        ),

        TERM_OF_SERVICE(
            "fields.terms-of-service".getLabel,
            R.drawable.ic_terms_of_service
        ),

        DELETE_ACCOUNT(
            "delete-account.link".getLabel,
            R.drawable.ic_delete_account
        )
    }
}

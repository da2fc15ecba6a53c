/*
 * Fills one withdrawal history row from a Withdrawals item, the status colour the caller supplies
 * and an editable flag. bind sets the fixed labels from label keys and fills in the item's values.
 * It shows the cancel link only for pending statuses and hides the updated date when it is blank.
 * It also rebuilds the details list collapsed, wires the show-more toggle and sets the check icon.
 * Because holders are recycled, bind resets every visibility it touches, so no state from a
 * previous row carries over.
 */
package me.obvalor.withdrawal.ui.history

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import me.obvalor.core.SwipeModel
import me.obvalor.core.SwipeViewHolder
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.di3.PanelColorIds
import me.obvalor.di3.ViewIds
import me.obvalor.model.Withdrawals

class WithdrawalHistoryViewHolder(private val rootView: View) : SwipeViewHolder(rootView) {
    private val cardImage: ImageView = itemView.findViewById(ViewIds.card_iv)
    private val statusLabel: TextView = itemView.findViewById(ViewIds.nameStatus)
    private val statusText: TextView = itemView.findViewById(ViewIds.status_tv)
    private val txnIdLabel: TextView = itemView.findViewById(ViewIds.nameTxnId)
    private val txnIdText: TextView = itemView.findViewById(ViewIds.txnid_tv)
    private val dateLabel: TextView = itemView.findViewById(ViewIds.nameDate)
    private val dateText: TextView = itemView.findViewById(ViewIds.date_tv)
    private val updatedDateLabel: TextView = itemView.findViewById(ViewIds.nameDateUpdated)
    private val updatedDateText: TextView = itemView.findViewById(ViewIds.date_updated_tv)
    private val amountLabel: TextView = itemView.findViewById(ViewIds.nameAmount)
    private val amountText: TextView = itemView.findViewById(ViewIds.name_amount_tv)
    private val cancelLink: TextView = itemView.findViewById(ViewIds.cancel)
    private val moreLink: TextView = itemView.findViewById(ViewIds.more)
    private val separatorLine : View = itemView.findViewById(ViewIds.line)
    /**
     * Set to the bound withdrawal at the start of each bind.
     */
    override var swipeItem: SwipeModel? = null
    private val checkIcon: ImageView = itemView.findViewById(ViewIds.check)
    private val dynamicLabels: RecyclerView = itemView.findViewById(ViewIds.dynamic_labels)

    /**
     * The click handler reads the list's current visibility rather than a stored flag, so it stays
     * correct after bind resets the list to GONE. The +/- text always matches the state it just
     * set.
     */
    private fun toggleDetails() {
        moreLink.onClick {
            if (dynamicLabels.visibility == View.VISIBLE) {
                dynamicLabels.visibility = View.GONE
                moreLink.text = "+ ${"actions.show-more".getLabel}"

            } else {
                dynamicLabels.visibility = View.VISIBLE
                moreLink.text = "- ${"actions.show-less".getLabel}"
            }
        }
    }

    /**
     * A fresh adapter is built on every bind. Tapping a label opens its url with ACTION_VIEW, and
     * labels whose url is null or empty do nothing on tap.
     */
    private fun bindDynamicLabels(details: List<DynamicLabel>){
        val dynamicLabelsAdapter = DynamicLabelAdapter(){

            if(!it.url.isNullOrEmpty()){
                val url: String? = it.url
                val webPage: Uri? = url?.let(Uri::parse)
                val intent = Intent(Intent.ACTION_VIEW, webPage)
                // If no installed app handles the intent, startActivity throws
                // ActivityNotFoundException, which is caught here so the tap cannot crash the
                // list.
                try {
                    rootView.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No app can open this url, so the tap is ignored.
                }
            }
        }

        dynamicLabelsAdapter.setItems(details)
        dynamicLabels.adapter = dynamicLabelsAdapter
    }

    /**
     * statusColor goes to Color.parseColor, so it must be a form that method accepts, such as
     * "#4CAF50"; any other string makes it throw IllegalArgumentException.
     */
    fun bind(editable: Boolean, item: Withdrawals, statusColor: String) {
        this.swipeItem = item

        statusLabel.text = "${"fields.status".getLabel}:"
        txnIdLabel.text = "${"fields.id".getLabel}:"
        dateLabel.text = "${"fields.created_at".getLabel}:"
        updatedDateLabel.text = "${"fields.updated_at".getLabel}:"
        amountLabel.text = "${"fields.amount".getLabel}:"

        cancelLink.text = "withdrawals.cancel.link".getLabel
        moreLink.text = "+ ${"actions.show-more".getLabel}"
        // The details list starts collapsed, matching the "+ show more" text set just above, so a
        // recycled holder never shows the previous row expanded.
        dynamicLabels.visibility = View.GONE

        bindDynamicLabels(item.details)

        dateText.text = item.date
        txnIdText.text = item.id

        val imagePath = Uri.parse(item.image)
        cardImage.setImageURI(imagePath)

        // Only the first character is uppercased, so "pending" shows as "Pending".
        statusText.text = item.status.capitalize()
        statusText.setTextColor(Color.parseColor(statusColor))

        // The match is case-insensitive and partial, so "Pending_Review" also shows the cancel
        // link.
        cancelLink.visibility = if(item.status.lowercase().contains("pending")) View.VISIBLE else View.GONE
        // Locale.US forces a dot separator and two decimals on every device, so an amount of 12.5
        // shows as "$ -12.50".
        amountText.text = "$ -${"%.2f".format(Locale.US, item.amount)}"
        // A null, empty or whitespace-only updatedDate hides both the label and the value. The
        // text is written only when the date is non-blank, so hidden rows may keep stale text that
        // is never shown.
        updatedDateLabel.visibility = if (item.updatedDate.orEmpty().isNotBlank()) View.VISIBLE else View.GONE
        updatedDateText.visibility = if (item.updatedDate.orEmpty().isNotBlank()) View.VISIBLE else View.GONE
        if(item.updatedDate.orEmpty().isNotBlank()){ updatedDateText.text = "${item.updatedDate}"}

        toggleDetails()

        checkIcon.visibility = if (editable) View.VISIBLE else View.GONE
        // A marked item shows the panelSecondId drawable, and an unmarked item shows panelThirdId.
        val checkIconSrc = if (item.marked) PanelColorIds.panelSecondId else PanelColorIds.panelThirdId
        checkIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, checkIconSrc))
    }

}

/*
 * Binds one transaction row in a list and lets the user expand or fold its extra details with a
 * tap. bind fills the fields that are always shown (direction icon, date, status, amount, summary)
 * and the detail fields. It then folds the details and sets a click listener that flips them
 * through setDetailsVisible. Dynamic labels appear in a nested RecyclerView whose adapter is
 * rebuilt on each bind. Views are looked up once when the holder is built and reused each time the
 * row is recycled.
 */
package me.obvalor.transaction.ui.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import me.obvalor.core.BaseViewHolder
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.toUriOrNull
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.languageTimezone.DynamicLabel
import me.obvalor.model.TransactionData
import me.obvalor.transaction.R

internal class TransactionViewHolder(
    private val rootView: View
) : BaseViewHolder(rootView) {

    private val inOutIcon: ImageView = rootView.findViewById(R.id.in_out_icon)
    private val statusContainer: CardView = rootView.findViewById(R.id.status_container)
    private val cardImage: ImageView = rootView.findViewById(R.id.card_iv)
    private val lineView: View = rootView.findViewById(R.id.line)

    private val dynamicLabelsList: RecyclerView = rootView.findViewById(R.id.dynamic_labels)
    private val dateText: TextView = rootView.findViewById(R.id.date_tv)
    private val statusText: TextView = rootView.findViewById(R.id.status)
    private val amountText: TextView = rootView.findViewById(R.id.amount_tv)
    private val summaryText: TextView = rootView.findViewById(R.id.summary_tv)

    private val nameTxnIdText: TextView = rootView.findViewById(R.id.nameTxnId)
    private val txnIdText: TextView = rootView.findViewById(R.id.txnid_tv)
    private val noteText: TextView = rootView.findViewById(R.id.note_transaction)

    /**
     * Shows or hides all views of the expanded section together. It uses GONE rather than
     * INVISIBLE, so the folded row gives up their space.
     */
    private fun setDetailsVisible(visible: Boolean) {
        lineView.visibility = if (visible) View.VISIBLE else View.GONE
        nameTxnIdText.visibility = if (visible) View.VISIBLE else View.GONE
        txnIdText.visibility = if (visible) View.VISIBLE else View.GONE
        cardImage.visibility = if (visible) View.VISIBLE else View.GONE
        dynamicLabelsList.visibility = if (visible) View.VISIBLE else View.GONE
        noteText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A new adapter is made on each bind. A null or empty list sets the adapter to null, so a
     * recycled row does not keep labels from an earlier transaction.
     */
    private fun bindDynamicLabels(details: List<DynamicLabel>?) {
        if (details?.isNotEmpty() == true) {
            // Tapping a label opens its url with an ACTION_VIEW intent. Labels with a null or
            // empty url do nothing.
            val dynamicLabelAdapter = DynamicLabelAdapter { item ->
                if (!item.url.isNullOrEmpty()) {
                    val uriIntent = Intent(Intent.ACTION_VIEW, item.url?.toUriOrNull)
                    try {
                        // Starts the activity from the row's own context. If no app can handle the
                        // intent, ActivityNotFoundException is thrown and caught below.
                        rootView.context.startActivity(uriIntent)
                    } catch (e: ActivityNotFoundException) {
                        // No app can open this url, so the tap is ignored.
                    }
                }
            }
            dynamicLabelAdapter.setItems(details)
            dynamicLabelsList.adapter = dynamicLabelAdapter
        } else {
            dynamicLabelsList.adapter = null
        }
    }

    private fun bindIdLabel() {
        // The text is the label found for the "fields.id" key, followed by a colon.
        nameTxnIdText.text = "${"fields.id".getLabel}:"
    }

    fun bind(item: TransactionData, color: String?) {
        // These are substring checks, and "in" is tested first, so a dest such as "inout" gets the
        // in icon. A dest with neither keeps whatever icon an earlier bind set.
        if (item.dest.contains("in")) {
            inOutIcon.setImageResource(R.drawable.transaction_status_main_icon_in)
        } else if (item.dest.contains("out")) {
            inOutIcon.setImageResource(R.drawable.transaction_status_main_icon_out)
        }
        with(item) {
            dateText.text = date
            statusText.text = status.capitalize()
            // A null or empty color keeps the background from the previous bind. Color.parseColor
            // throws if the string is not a valid color.
            if (!color.isNullOrEmpty()) statusContainer.setCardBackgroundColor(Color.parseColor(color))
            // Puts a dollar sign and a space before the amount, so 12.50 shows as "$ 12.50".
            amountText.text = "$ $amount"
            summaryText.text = summary
            txnIdText.text = txnId
            cardImage.setImageURI(image.toUriOrNull)
            bindDynamicLabels(details)
            // Curly quotes are added as HTML entities, so hi shows as “hi”. Blank notes clear the
            // text a recycled row may hold.
            noteText.text = if (!notes.isNullOrBlank()) Html.fromHtml("&ldquo;$notes&rdquo;") else ""
        }

        // Each tap toggles the expanded details
        var actionState = true
        // Each bind folds the details and resets the state, so the first tap always shows them.
        setDetailsVisible(false)
        // Each bind replaces the listener. The toggle state is captured by this lambda, so the old
        // state goes away with the old listener.
        itemView.onClick {
            // The first tap passes true and opens the details; the second passes false and folds
            // them.
            setDetailsVisible(actionState)
            actionState = !actionState
        }
        bindIdLabel()
    }
}

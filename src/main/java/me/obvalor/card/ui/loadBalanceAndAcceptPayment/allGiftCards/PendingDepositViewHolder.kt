/*
 * Fills one pending deposit row: the image, an optional link that opens in another app, and the
 * deposit details split over two label lists. The child views and both label adapters are created
 * once per holder and reused on every bind, so bind must reset everything it shows.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.allGiftCards

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.balance.R
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.show
import me.obvalor.model.PendingDeposits

class PendingDepositViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val image = rootView.findViewById<SimpleDraweeView>(R.id.image)
    private val baseList = rootView.findViewById<RecyclerView>(R.id.base_list)
    private val secondaryList = rootView.findViewById<RecyclerView>(R.id.secondary_list)
    private val viewOnline = rootView.findViewById<TextView>(R.id.view_online)
    private val baseAdapter = DynamicLabelAdapter()
    private val secondaryAdapter = DynamicLabelAdapter()

    fun bind(item: PendingDeposits) {
        image.setImageURI(item.image)

        if (item.url != null) {
            viewOnline.text = item.urlLabel
            viewOnline.show()
        } else viewOnline.hide()

        // Replaces the click listener on each bind. If no app can handle the url,
        // ActivityNotFoundException is caught and the tap has no effect.
        viewOnline.onClick {
            try {
                rootView.context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        if (item.url != null) {
                            Uri.parse(item.url)
                        } else null
                    )
                )
            } catch (e: ActivityNotFoundException) {
                // No app can open this url, so the tap is ignored.
            }
        }

        // The first three details go to the base list and the rest to the secondary list. For
        // example, five details give base 0..2 and secondary 3..4. With three or fewer, the
        // secondary list is hidden.
        if (item.details.size > 3) {
            secondaryAdapter.setItems(item.details.subList(3, item.details.size))
            baseAdapter.setItems(item.details.subList(0, 3))
            secondaryList.show()
        } else {
            baseAdapter.setItems(item.details.subList(0, item.details.size))
            secondaryList.hide()
        }

        // Both adapters are attached again on every bind, including the hidden secondary one.
        baseList.adapter = baseAdapter
        secondaryList.adapter = secondaryAdapter
    }
}

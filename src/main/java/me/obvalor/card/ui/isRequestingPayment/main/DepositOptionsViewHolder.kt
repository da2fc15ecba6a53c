/*
 * Fills one deposit-option row. The first preview URI goes to the image view, the label to the
 * title and the tag to the description, and a view is skipped when the layout does not contain it.
 */
package me.obvalor.card.ui.isRequestingPayment.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.app.R
import me.obvalor.core.invisible
import me.obvalor.core.show
import me.obvalor.model.DepositOptions

class DepositOptionsViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * findViewById returns null when the id is missing from the inflated layout, which is why each
     * view is checked before use.
     */
    private val image = view.findViewById<SimpleDraweeView>(R.id.image)
    private val title = view.findViewById<TextView>(R.id.title)
    private val desc = view.findViewById<TextView>(R.id.desc)

    fun bind(data: DepositOptions) {
        if (image != null && data.preview.isNotEmpty()) {
            image.setImageURI(data.preview[0])
        }

        if (title != null) {
            title.text = data.label
        }

        if (desc != null) {
            // A null tag hides the description. Otherwise the description is shown again, because
            // a recycled row may have been hidden for an earlier item.
            if (data.tag == null) {
                desc.invisible()
            } else {
                desc.show()
                desc.text = data.tag
            }
        }
    }
}

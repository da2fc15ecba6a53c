/*
 * Shows one attached image in a list row and lets the user remove it; the delete callback receives
 * the URI of the image this row shows.
 */
package me.obvalor.settings.ui.support

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.core.extensions.onClick
import me.obvalor.settings.R

class AttachmentPreviewViewHolder(
    itemView: View,
    private val onDelete: (Uri) -> Unit,
) : BaseViewHolder2(itemView) {

    fun bindPreview(preview: UriItem) {
        containerView.findViewById<SimpleDraweeView>(R.id.preview_attached_image).setImageURI(preview.uri.toString())

        // The lambda captures this bind's preview, so tapping delete reports the item currently
        // bound.
        containerView.findViewById<ImageView>(R.id.preview_attached_delete).onClick {
            onDelete(preview.uri)
        }
    }
}

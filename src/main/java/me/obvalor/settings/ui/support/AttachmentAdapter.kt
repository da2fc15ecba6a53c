/*
 * Feeds the attachment grid of the support form: one preview tile per picked URI plus a camera
 * tile. The layout id doubles as the view type, and the camera and delete callbacks pass straight
 * into the holders.
 */
package me.obvalor.settings.ui.support

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import me.obvalor.core.extensions.diffCallback
import me.obvalor.core.extensions.inflate
import me.obvalor.settings.R

class AttachmentAdapter(
    private val onCamera: () -> Unit,
    private val onDelete: (Uri) -> Unit
) : ListAdapter<ListItem, BaseViewHolder2>(
    // Attachments are the same item when their URIs match.
    diffCallback<ListItem> { (p0, p1) ->
        if (p0::class != p1::class) return@diffCallback false
        /**
         * UriItem has identity equality and is rebuilt on every list update, so URIs must be
         * compared to keep previews stable.
         */
        if (p0 is UriItem && p1 is UriItem) return@diffCallback p0.uri.toString() == p1.uri.toString()
        /**
         * For CameraItem this is object identity, so the camera tile always matches itself.
         */
        p0 == p1
    }
) {

    override fun onBindViewHolder(
        holder: BaseViewHolder2,
        position: Int
    ) {
        // Camera holders need no binding; their click is wired when they are created.
        when (val item = getItem(position)) {
            is UriItem -> if (holder is AttachmentPreviewViewHolder) holder.bindPreview(item)
            else -> {}
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder2 {
        // viewType is the layout id from getItemViewType, so it can be inflated directly.
        return when (viewType) {
            R.layout.item_camera -> CameraViewHolder(parent.inflate(viewType), onCamera)
            R.layout.item_attachment -> AttachmentPreviewViewHolder(
                parent.inflate(viewType),
                onDelete
            )
            else -> throw IllegalArgumentException("Not expected viewType")
        }
    }

    // Exhaustive over the sealed ListItem, so a new subclass will not compile until it gets a
    // layout here.
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        CameraItem -> R.layout.item_camera
        is UriItem -> R.layout.item_attachment
    }

}

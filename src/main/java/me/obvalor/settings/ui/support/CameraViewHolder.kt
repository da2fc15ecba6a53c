/*
 * Holds the camera tile; the click callback is attached once at construction, so binding needs no
 * work.
 */
package me.obvalor.settings.ui.support

import android.view.View
import android.widget.ImageView
import me.obvalor.core.extensions.onClick
import me.obvalor.settings.R

class CameraViewHolder(
    itemView: View,
    onCamera: () -> Unit
) : BaseViewHolder2(itemView) {

    init {
        containerView.findViewById<ImageView>(R.id.camera)
            .onClick(onCamera)
    }

}

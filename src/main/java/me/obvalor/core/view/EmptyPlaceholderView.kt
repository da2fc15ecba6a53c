/*
 * Inflates an image-and-text placeholder whose text comes from the empty_text XML attribute. The
 * text and the image can later be replaced through setText and setImage.
 */
package me.obvalor.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import me.obvalor.core.R

class EmptyPlaceholderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.empty_placeholder, this)

        context.obtainStyledAttributes(attrs, R.styleable.EmptyPlaceholderView).apply {
            findViewById<TextView>(R.id.text)!!.text = getString(R.styleable.EmptyPlaceholderView_empty_text)
            recycle()
        }
    }

    /**
     * Takes a drawable resource id; the !! throws if the inflated layout has no image view.
     */
    fun setImage(image: Int) {
        findViewById<ImageView>(R.id.image)!!.setImageResource(image)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.text)!!.text = text
    }
}

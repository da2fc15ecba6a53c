/*
 * An EditText that reports cut, copy and paste from its text context menu to an optional listener,
 * passing the full resulting text on paste.
 */
package me.obvalor.core.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import me.obvalor.core.R

class CutCopyPasteEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    private var mListener: OnCutCopyPasteListener? = null

    init {
        // Runs after the superclass constructor has applied the attributes, so it replaces any
        // background set in XML.
        setBackgroundResource(R.drawable.frame_selector)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // These run after super handles the item, so onPaste receives the text with the paste in it.
        val handled = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.cut -> mListener?.onCut()
            android.R.id.copy -> mListener?.onCopy()
            android.R.id.paste -> mListener?.onPaste(text.toString())
        }
        // The listener is called whether or not super handled the item; the result is passed
        // through unchanged.
        return handled
    }

    fun setOnCutCopyPasteListener(listener: OnCutCopyPasteListener?) {
        mListener = listener
    }
}

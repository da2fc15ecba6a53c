/*
 * An edit field that paints a fixed prefix in its own color ahead of the text and reports cut,
 * copy and paste menu actions to an optional listener. onMeasure stores the prefix's text bounds.
 * getCompoundPaddingLeft widens the left padding by that width, so the text starts after the
 * prefix. onDraw then paints the prefix in the gap this leaves.
 */
package me.obvalor.card.ui.paymentLinks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import me.obvalor.R
import me.obvalor.core.view.OnCutCopyPasteListener

class PrefixEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    private var cutCopyPasteListener: OnCutCopyPasteListener? = null

    /**
     * Drawn on the canvas only and not inserted into the editable text, so the text and the paste
     * callback do not contain it.
     */
    private val prefix: String = "shop.example/u/"
    private val prefixBounds = Rect()

    /**
     * A copy of the view's paint, so setting the prefix color leaves the text's own color
     * unchanged.
     */
    private val mPaint: Paint by lazy { Paint(paint) }

    fun performCut() {
        cutCopyPasteListener?.onCut()
    }

    fun performCopy() {
        cutCopyPasteListener?.onCopy()
    }

    fun performPaste() {
        cutCopyPasteListener?.onPaste(text.toString())
    }

    fun setOnCutCopyPasteListener(listener: OnCutCopyPasteListener?) {
        cutCopyPasteListener = listener
    }

    override fun getCompoundPaddingLeft(): Int {
        return super.getCompoundPaddingLeft() + prefixBounds.width()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        /*paint the prefix with its own color*/
        mPaint.color = ContextCompat.getColor(context, R.color.prefix_text)
        /*draw the prefix*/
        canvas.drawText(prefix, super.getCompoundPaddingLeft().toFloat(), baseline.toFloat(), mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val paint = paint
        paint.getTextBounds(prefix, 0, prefix.length, prefixBounds)
        prefixBounds.right += paint.measureText("").toInt()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /*Cut, Copy, Paste Option*/
    override fun onTextContextMenuItem(id: Int): Boolean {
        // super runs first, so the listener is called after the edit, and paste receives the whole
        // field text rather than only the pasted part.
        val consumed = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.cut -> {
                performCut()
            }
            android.R.id.copy -> {
                performCopy()
            }
            android.R.id.paste -> {
                performPaste()
            }
        }
        return consumed
    }

}

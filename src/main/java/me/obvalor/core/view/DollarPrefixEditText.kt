/*
 * Draws a dollar prefix to the left of the typed text once the field is focused or holds text, and
 * shows a placeholder hint otherwise. onMeasure sizes the prefix, getCompoundPaddingLeft shifts
 * the text right by that width, and onDraw paints the prefix into the gap.
 */
package me.obvalor.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

import me.obvalor.core.R
import me.obvalor.core.labelManager.getLabel

class DollarPrefixEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    private val mPrefix: String = context.resources.getString(R.string.dollar)
    private val mPrefixRect: Rect = Rect()
    private val mPaint: Paint by lazy {
        Paint(paint)
    }

    override fun getCompoundPaddingLeft(): Int {
        if (!isFocused && text!!.isEmpty()) {
            return super.getCompoundPaddingLeft()
        }
        return super.getCompoundPaddingLeft() + mPrefixRect.width()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isFocused && text!!.isEmpty()) {
            hint = "fields.amount-placeholder".getLabel
            return
        }
        hint = ""
        mPaint.color = context.resources.getColor(R.color.heather)
        canvas.drawText(mPrefix, super.getCompoundPaddingLeft().toFloat(), baseline.toFloat(), mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        paint.getTextBounds(mPrefix, 0, mPrefix.length, mPrefixRect)
        // getTextBounds overwrites the rect first, so adding a space width here does not grow
        // across repeated measures.
        mPrefixRect.right += paint.measureText(" ").toInt()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}

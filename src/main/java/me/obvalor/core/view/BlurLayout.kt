/*
 * Paints a blurred copy of the whole window's view tree as this layout's background, refreshed
 * before every frame. The root view's pre-draw listener calls blur. blur draws the root into a
 * bitmap, blurs it with RenderScript and copies it back. Setting focusedId picks a view under the
 * root; fListener then snapshots that area with a white rounded border, and blur draws the
 * snapshot sharp over the blurred image. fListener also shifts children that vertically overlap
 * the focused view. draw skips the offscreen canvases so the layout never captures itself, and
 * detaching frees the RenderScript objects and bitmaps.
 */
package me.obvalor.core.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.view.children

import kotlin.properties.Delegates

import me.obvalor.core.px

class BlurLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    companion object {
        const val DEFAULT_RADIUS = 25f
        val CONFIG = Bitmap.Config.ARGB_8888
        val FOCUSED_BORDER_WIDTH = 1.px
        val FOCUSED_BORDER_RADIUS = 4.px.toFloat()
    }

    private val rv: View by lazy { rootView }
    private val listener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            blur()
            return true
        }
    }

    private val paint: Paint by lazy { Paint(Paint.FILTER_BITMAP_FLAG) }
    /**
     * Sized to the full root view; the first access needs the root to have a nonzero width and
     * height, because createBitmap rejects zero sizes.
     */
    private val bitmap: Bitmap by lazy { Bitmap.createBitmap(rv.width, rv.height, CONFIG) }
    private val drawable: BitmapDrawable by lazy { BitmapDrawable(resources, bitmap) }
    private val render: RenderScript by lazy { RenderScript.create(context) }
    private val `in`: Allocation by lazy { Allocation.createFromBitmap(render, bitmap) }
    private val out: Allocation by lazy { Allocation.createTyped(render, `in`.type) }
    /**
     * This layout's bounds in root coordinates, computed only once; the !! throws if
     * getRelativeBounds returns null, for example when the root is not a ViewGroup.
     */
    private val vb: Rect by lazy { rv.getRelativeBounds(this)!! }
    private val canvas: Canvas by lazy {
        Canvas(bitmap).apply {
            // Stretches this layout's region of the root over the whole bitmap. Example: root
            // 1080x1920, vb (0,1500)-(1080,1920): the scale is 1 by 1920/420, about 4.57; the
            // point (0,1500) maps to (0,0) and (1080,1920) maps to (1080,1920).
            scale(rv.width.toFloat() / vb.width(), rv.height.toFloat() / vb.height())
            translate(-vb.left.toFloat(), -vb.top.toFloat())
        }
    }
    private val blur: ScriptIntrinsicBlur by lazy {
        ScriptIntrinsicBlur.create(render, out.element).also {
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            it.setRadius(DEFAULT_RADIUS)
            it.setInput(`in`)
        }
    }
    /**
     * Guards against blur running again while it is already drawing the root.
     */
    private var drawing = false

    /**
     * Only read when focusedId is assigned, so set it before the id.
     */
    var focusedStrokeWidth = FOCUSED_BORDER_WIDTH

    internal var fView: View? = null
    internal var fBounds: Rect? = null
    internal var fBitmap: Bitmap? = null
    internal var fCanvas: Canvas? = null

    /**
     * Every assignment, even of the same id, tears down and rebuilds all the focus state below.
     */
    var focusedId: Int? by Delegates.observable<Int?>(null) { _, _, new ->
        fView?.viewTreeObserver?.removeOnPreDrawListener(fListener)
        // A null id, or an id not found under the root, leaves fView null, so every field below
        // becomes null and no listener is added.
        fView = new?.let { rv.findViewById<View>(it) }
        fBounds = fView?.let { rv.getRelativeBounds(it) }
        fBitmap?.recycle()
        fBitmap = fView?.let {
            // Padded by the stroke width on each side; a 200x100 view with a stroke of 3 gives a
            // 206x106 bitmap.
            Bitmap.createBitmap(it.width + focusedStrokeWidth * 2, it.height + focusedStrokeWidth * 2, CONFIG)
        }
        fCanvas = fBitmap?.let { Canvas(it) }
        fCanvas?.run {
            val bounds = fBounds
            if (bounds != null) {
                // Moves the focused view's top-left to (stroke, stroke), so drawing the root fills
                // only the focused area plus its border margin.
                translate(focusedStrokeWidth - bounds.left.toFloat(), focusedStrokeWidth - bounds.top.toFloat())
            }
        }
        val listener = fView?.viewTreeObserver
        listener?.addOnPreDrawListener(fListener)
    }

    // Renders the focused view with a border and moves overlapping children out of its way
    internal val fListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {

            val fBitmap = fBitmap
            if (fBitmap != null && !fBitmap.isRecycled) {
                fBitmap.eraseColor(Color.TRANSPARENT)
            }

            fCanvas?.run {

                rv.draw(this)

                val focusedPaint = Paint(paint).apply {
                    isAntiAlias = true
                    isDither = true
                    color = Color.WHITE
                    style = Paint.Style.STROKE
                    strokeWidth = focusedStrokeWidth.toFloat()
                }
                val rectF = RectF(fBounds)
                // This is integer division, so a stroke of 3 widens the rect by 1 on each side.
                // Because the stroke is centred on the rect's edge, most of the border lands just
                // outside the view.
                rectF.left -= focusedStrokeWidth / 2
                rectF.top -= focusedStrokeWidth / 2
                rectF.right += focusedStrokeWidth / 2
                rectF.bottom += focusedStrokeWidth / 2
                drawRoundRect(rectF, FOCUSED_BORDER_RADIUS, FOCUSED_BORDER_RADIUS, focusedPaint)
            }

            this@BlurLayout.children.forEach { anchor ->
                anchor.translationY = 0f
                val bounds = rv.getRelativeBounds(anchor)
                if (bounds != null && fBounds != null) {
                    if (fBounds?.intersectVertically(bounds) == true) {
                        // A child centred above the focus moves up so that its bottom meets the
                        // focus's top; otherwise it moves down so that its top meets the focus's
                        // bottom. Example: focus 500–600 (centre 550), child 450–520 (centre 485),
                        // so translationY = 500 − 520 = −20.
                        anchor.translationY = if (bounds.centerY() < fBounds?.centerY() ?: 0) {
                            (fBounds?.top?.toFloat() ?: 0f) - bounds.bottom
                        } else {
                            (fBounds?.bottom?.toFloat() ?: 0f) - bounds.top
                        }
                    }
                }
            }

            return true
        }
    }

    /**
     * Inclusive ranges, so rects that only touch at an edge still count as overlapping.
     */
    private fun Rect.intersectVertically(other: Rect) = other.top in top..bottom
        || other.bottom in top..bottom
        || (other.top < top && other.bottom > bottom)

    /**
     * Gives the view's drawing rect in the receiver's coordinates, or null when the receiver is
     * not a ViewGroup or the offset call throws.
     */
    private fun View.getRelativeBounds(view: View): Rect? = try {
        if (this is ViewGroup) {
            Rect().also { rect ->
                view.getDrawingRect(rect)
                offsetDescendantRectToMyCoords(view, rect)
            }
        } else {
            throw IllegalArgumentException("$this is not ViewGroup")
        }
    } catch (e: Exception) {
        null
    }

    private fun blur() {
        synchronized(this) {
            // Also bails out after detach, because onDetachedFromWindow recycles the bitmap.
            if (drawing || visibility != View.VISIBLE || bitmap.isRecycled) return
            // The identity check avoids setting the background again on every frame.
            if (background !== drawable) background = drawable
            drawing = true
            bitmap.eraseColor(Color.TRANSPARENT)
            rv.draw(canvas)
            `in`.copyFrom(bitmap)
            blur.forEach(out)
            out.copyTo(bitmap)
            val fBitmap = fBitmap
            val fView = fView
            if (fBitmap != null && fView != null && fView.isAttachedToWindow && fView.visibility == View.VISIBLE) {
                val fBounds = fBounds
                if (fBounds != null) {
                    val left = fBounds.left.toFloat() - focusedStrokeWidth
                    val top = fBounds.top.toFloat() - focusedStrokeWidth
                    // Goes through the same scaled and translated canvas, so the sharp snapshot
                    // lands over the blurred copy of the focused area.
                    canvas.drawBitmap(fBitmap, left, top, paint)
                }
            }
            invalidate()
            drawing = false
        }
    }

    // Skip drawing into the offscreen canvases so the layout does not capture itself
    override fun draw(canvas: Canvas?) {
        when (canvas) {
            this.canvas, fCanvas -> Unit
            else -> super.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rv.viewTreeObserver.addOnPreDrawListener(listener)
        // Sets the background only when the root already has a size, since creating the lazy
        // bitmap needs positive dimensions.
        if (rv.width > 0 && rv.height > 0) background = drawable
    }

    override fun onDetachedFromWindow() {
        rv.viewTreeObserver.removeOnPreDrawListener(listener)
        blur.destroy()
        out.destroy()
        `in`.destroy()
        render.destroy()
        bitmap.recycle()

        fView?.viewTreeObserver?.removeOnPreDrawListener(fListener)
        fBitmap?.recycle()

        super.onDetachedFromWindow()
    }
}

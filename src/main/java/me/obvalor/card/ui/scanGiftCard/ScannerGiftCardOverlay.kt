/*
 * Inflates the scanner overlay layout into itself and reports the pixel size of its scanner_frame
 * child. The frame is looked up on every call, and both sizes are 0 until layout has run.
 */
package me.obvalor.card.ui.scanGiftCard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import me.obvalor.R.id as ViewIds
import me.obvalor.R.layout as LayoutIds

class ScannerGiftCardOverlay @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(LayoutIds.scanner_gift_card_overlay, this, true)
    }

    fun getScannerFrameHeight(): Int {
        val scannerFrame = findViewById<FrameLayout>(ViewIds.scanner_frame)
        return scannerFrame.height
    }

    fun getScannerFrameWidth(): Int {
        val scannerFrame = findViewById<FrameLayout>(ViewIds.scanner_frame)
        return scannerFrame.width
    }
}

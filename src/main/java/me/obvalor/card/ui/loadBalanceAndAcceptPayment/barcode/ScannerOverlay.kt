/*
 * Inflates the scanner overlay layout into itself and reports the pixel size of its scanner frame
 * child, which ScannerActivity uses to crop camera frames.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.barcode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import me.obvalor.di2.LayoutIds2
import me.obvalor.di2.ViewIds

class ScannerOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(LayoutIds2.scannerOverlay, this, true)
    }

    /**
     * Both sizes come from the laid-out view and are 0 until a layout pass has measured it.
     */
    fun getScannerFrameHeight(): Int {
        return findViewById<FrameLayout>(ViewIds.scannerFrame).height
    }

    fun getScannerFrameWidth(): Int {
        return findViewById<FrameLayout>(ViewIds.scannerFrame).width
    }
}

/*
 * A clickable span that runs the given lambda on click and colours its text with R.color.malibu,
 * resolved through a Context that Koin injects.
 */
package me.obvalor.core.view

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import me.obvalor.core.R

class CustomClickableSpan(private val onClick: () -> Unit) : ClickableSpan(), KoinComponent {
    private val context: Context by inject()

    private val color: Int by lazy { ContextCompat.getColor(context, R.color.malibu) }

    override fun onClick(widget: View) = onClick.invoke()

    override fun updateDrawState(ds: TextPaint) {
        // super applies the default link styling, which is kept; only the colour is replaced
        // afterwards.
        super.updateDrawState(ds)
        ds.color = color
    }
}

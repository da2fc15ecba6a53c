package me.obvalor.settings.ui.obvaLorVerified

import androidx.arch.core.util.Function
import me.obvalor.core.formatDate

/**
 * A null date or any exception from formatDate yields an empty string, so the field stays empty.
 */
internal object BirthDateFormatter : Function<String?, String> {
    override fun apply(d: String?): String = try {
        d!!.formatDate()
    }catch (e: Exception){""}




}

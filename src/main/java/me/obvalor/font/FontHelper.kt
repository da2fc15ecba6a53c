package me.obvalor.font

import android.content.Context
import android.graphics.Typeface

/**
 * Sets the app-wide typefaces from font files in assets: install() puts each registered weight in
 * place of the system family that views ask for by default or by fontFamily.
 */
class FontHelper private constructor(private val context: Context) {

    private val families = mutableMapOf<String, String>()

    fun regular(asset: String) {
        families["sans-serif"] = asset
    }

    fun black(asset: String) {
        families["sans-serif-black"] = asset
    }

    fun medium(asset: String) {
        families["sans-serif-medium"] = asset
    }

    fun light(asset: String) {
        families["sans-serif-light"] = asset
    }

    fun install() {
        val typefaces = families.mapValues { Typeface.createFromAsset(context.assets, it.value) }
        @Suppress("UNCHECKED_CAST")
        val systemFonts = Typeface::class.java.getDeclaredField("sSystemFontMap")
            .apply { isAccessible = true }.get(null) as MutableMap<String, Typeface>
        systemFonts.putAll(typefaces)
        typefaces["sans-serif"]?.let { regular ->
            Typeface::class.java.getDeclaredMethod("setDefault", Typeface::class.java)
                .apply { isAccessible = true }.invoke(null, regular)
        }
    }

    companion object {
        fun with(context: Context) = FontHelper(context)
    }
}

/*
 * Turns a list of document types into their labels in the same order; an empty list gives an empty
 * list.
 */
package me.obvalor.settings.ui.obvaLorVerified

import androidx.arch.core.util.Function
import me.obvalor.model.DocumentType

internal object DocumentTypeLabels : Function<List<DocumentType>, List<String>> {
    override fun apply(types: List<DocumentType>): List<String> = mutableListOf<String>().apply{
            types.forEach {
                this@apply.add(it.label)
            }
        }
}

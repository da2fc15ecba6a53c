/*
 * Looks up display labels by key through the injected SharedPrefsManager, and builds a
 * required-field message by putting the key into the stored "messages.field-is-required" template.
 */
package me.obvalor.core.labelManager

import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.replaceField
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LabelManager : KoinComponent {
    private val sharedPrefsManager: SharedPrefsManager by inject()
    fun getLabel(key: String) = sharedPrefsManager.getLabel(key)

    fun getRequiredField(key: String): String {
        val message = getLabel("messages.field-is-required")
        return message.replaceField(key)
    }
}

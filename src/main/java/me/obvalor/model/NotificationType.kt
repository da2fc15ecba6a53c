/*
 * Wraps a list of DynamicLabel entries held under the property type.
 */
package me.obvalor.model

import me.obvalor.core.languageTimezone.DynamicLabel

data class NotificationType(
    val type: List<DynamicLabel>
)

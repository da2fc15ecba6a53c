/*
 * A selectable filter entry that pairs a shown label with its value, and whose selection can
 * change.
 */
package me.obvalor.core.filter

data class ConfigType(
        val label: String,
        val value: String,
        var selected: Boolean = false
)

/*
 * One label and value option; selected starts false and, being var, can change after parsing.
 */
package me.obvalor.core.filter

data class ConfigStatus(
    val label: String,
    val value: String,
    var selected: Boolean = false,
)

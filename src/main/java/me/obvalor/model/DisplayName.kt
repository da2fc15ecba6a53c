/*
 * Pairs a message with an optional display name; both default to empty strings.
 */
package me.obvalor.model

data class DisplayName(val message: String = "", val display_name: String? = "")

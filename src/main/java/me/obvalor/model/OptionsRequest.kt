/*
 * Request body with a uid and a forWeb flag that defaults to true.
 */
package me.obvalor.model

data class OptionsRequest(
    val uid: String,
    val forWeb: Boolean = true
)

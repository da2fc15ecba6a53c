/*
 * Does nothing when invoked; it fills the popup callback slot until setupDropdown replaces it.
 */
package me.obvalor.custom

object NoOpAction : () -> Unit {
    override fun invoke() {}
}

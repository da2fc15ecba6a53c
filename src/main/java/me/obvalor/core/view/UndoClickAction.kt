/*
 * Forwards a tap on the undo label to the onUndo callback.
 */
package me.obvalor.core.view

internal class UndoClickAction(private val onUndo: () -> Unit) : () -> Unit {
    override fun invoke() {
        onUndo()
    }
}

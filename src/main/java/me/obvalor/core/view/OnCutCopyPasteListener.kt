package me.obvalor.core.view

/**
 * A listener that notifies when cut/copy/paste was performed.
 */
interface OnCutCopyPasteListener {
    fun onCut()
    fun onCopy()
    /**
     * Receives the text that was pasted.
     */
    fun onPaste(pasteText: String)
}

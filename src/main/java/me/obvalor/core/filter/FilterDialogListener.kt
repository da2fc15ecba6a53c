/*
 * Callback that receives the status and type picked in the filter dialog.
 */
package me.obvalor.core.filter

internal interface FilterDialogListener {
    fun select(status: ConfigStatus?, type: ConfigType?)
}

/*
 * Row data for the scan list; selected is mutable so a selection can be toggled in place.
 */
package me.obvalor.card.ui.scanGiftCard

data class ScanModel(
    val title: String,
    var selected: Boolean = false
)

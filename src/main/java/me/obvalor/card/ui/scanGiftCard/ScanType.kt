/*
 * Three scan kinds, declared in the order NUMBER, PIN, UPC, which fixes their ordinal values.
 */
package me.obvalor.card.ui.scanGiftCard

enum class ScanType{
    NUMBER, PIN, UPC
}

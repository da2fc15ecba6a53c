/*
 * Card data to submit: type, number and PIN, plus an optional UPC.
 */
package me.obvalor.model

data class SubmitCard(
    val type: String,
    val number: String,
    val pin: String,
    val upc: String? = null
)

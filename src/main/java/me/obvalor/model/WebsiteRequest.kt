package me.obvalor.model

/**
 * A website order is looked up by its code alone; a website code payment also names the amount
 * and notes.
 */
data class WebsiteRequest(
    val code: String,
    val amount: String = "",
    val notes: String = ""
)

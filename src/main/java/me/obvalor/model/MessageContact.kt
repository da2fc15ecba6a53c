/*
 * Pairs a message string with a contact string as a plain value holder.
 */
package me.obvalor.model

data class MessageContact(
    val message: String,
    val contact: String
)

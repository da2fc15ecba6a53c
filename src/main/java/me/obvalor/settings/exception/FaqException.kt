/*
 * Exception type whose only data is the message text passed in.
 */
package me.obvalor.settings.exception

class FaqException(message: String) : Exception(message)

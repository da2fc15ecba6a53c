/*
 * An exception that needs a message and takes an optional cause, which defaults to null.
 */
package me.obvalor.core.exception

class ObvaLorException(
    message: String, ex: Throwable? = null
) : Exception(message, ex)

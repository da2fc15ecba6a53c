/*
 * Yields a new empty Mark for a null receiver, otherwise the receiver.
 */
package me.obvalor.core.extensions

fun <T : Any> Mark<T>?.orEmpty() = this ?: Mark()

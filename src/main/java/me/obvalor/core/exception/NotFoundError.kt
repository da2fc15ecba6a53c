/*
 * Declares a bare exception type with no message or cause, distinguished only by class.
 */
package me.obvalor.core.exception

class NotFoundError : Exception()

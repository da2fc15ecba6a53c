/*
 * Declares a plain exception type, no message or cause, recognizable by class alone.
 */
package me.obvalor.core.exception

class UnknownError : Exception()

/*
 * Declares an exception type with no message or cause, matched by its class.
 */
package me.obvalor.core.exception

class NetworkError : Exception()

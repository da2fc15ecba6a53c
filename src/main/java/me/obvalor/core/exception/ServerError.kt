/*
 * Declares an exception type with no message or cause, told apart only by its class.
 */
package me.obvalor.core.exception

class ServerError : Exception()

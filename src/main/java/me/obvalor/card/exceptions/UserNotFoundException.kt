/*
 * Exception type whose message is a required, non-null constructor argument.
 */
package me.obvalor.card.exceptions

class UserNotFoundException(override val message: String) : java.lang.Exception(message)

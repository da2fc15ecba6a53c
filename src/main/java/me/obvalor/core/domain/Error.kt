/*
 * A Failure whose error string is the wrapped response's message.
 */
package me.obvalor.core.domain

class Error(val messageResponse: MessageResponse) : Failure<String>(messageResponse.message)

/*
 * A Failure whose error string comes from the wrapped MessageResponse.
 */
package me.obvalor.core.domain

class Warning(val messageResponse: MessageResponse) : Failure<String>(messageResponse.message)

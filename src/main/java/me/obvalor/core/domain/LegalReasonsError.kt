/*
 * A Failure that keeps its MessageResponse and reports its message as the error.
 */
package me.obvalor.core.domain

class LegalReasonsError(val messageResponse: MessageResponse) : Failure<String>(messageResponse.message)

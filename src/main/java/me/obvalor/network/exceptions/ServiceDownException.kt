/*
 * IOException holding a MessageResponse; its message becomes the exception's.
 */
package me.obvalor.network.exceptions

import java.io.IOException
import me.obvalor.core.domain.MessageResponse

class ServiceDownException(val messageResponse: MessageResponse) : IOException(messageResponse.message)

/*
 * IOException wrapping a MessageResponse, whose message becomes the exception message.
 */
package me.obvalor.network.exceptions

import java.io.IOException
import me.obvalor.core.domain.MessageResponse

class WarningException(val messageResponse: MessageResponse) : IOException(messageResponse.message)

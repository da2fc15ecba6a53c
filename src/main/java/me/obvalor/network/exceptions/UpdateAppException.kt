/*
 * IOException carrying a MessageResponse, exposing its message as the exception message.
 */
package me.obvalor.network.exceptions

import java.io.IOException
import me.obvalor.core.domain.MessageResponse

class UpdateAppException(val messageResponse: MessageResponse) : IOException(messageResponse.message)

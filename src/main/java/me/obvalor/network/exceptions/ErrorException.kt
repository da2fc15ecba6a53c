/*
 * IOException that keeps a MessageResponse and uses its message text.
 */
package me.obvalor.network.exceptions

import java.io.IOException
import me.obvalor.core.domain.MessageResponse

class ErrorException(val messageResponse: MessageResponse) : IOException(messageResponse.message)

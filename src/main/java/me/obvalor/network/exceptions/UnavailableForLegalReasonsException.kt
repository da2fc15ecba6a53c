/*
 * IOException that keeps a MessageResponse and reuses its message as text.
 */
package me.obvalor.network.exceptions

import java.io.IOException
import me.obvalor.core.domain.MessageResponse

class UnavailableForLegalReasonsException(val messageResponse: MessageResponse) : IOException(messageResponse.message)

package me.obvalor.network

import java.io.IOException
import me.obvalor.core.exception.NetworkError
import me.obvalor.core.exception.NotFoundError
import me.obvalor.core.exception.ServerError
import me.obvalor.core.exception.UnknownError
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import retrofit2.HttpException

/**
 * Turns a failed call into the domain error its caller keeps. The server's typed answers stay as
 * they are, since they carry its message.
 */
object NetworkErrorMapper {

    fun toDomainError(e: Exception): Exception = when (e) {
        is ErrorException, is WarningException, is UpdateAppException,
        is UnavailableForLegalReasonsException, is ServiceDownException -> e
        is IOException -> NetworkError()
        is HttpException -> if (e.code() == 404) NotFoundError() else ServerError()
        else -> UnknownError()
    }
}

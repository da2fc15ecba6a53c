package me.obvalor.network

import com.squareup.moshi.Moshi
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.MessageResponse
import me.obvalor.network.exceptions.ErrorException
import me.obvalor.network.exceptions.ServiceDownException
import me.obvalor.network.exceptions.UnavailableForLegalReasonsException
import me.obvalor.network.exceptions.UpdateAppException
import me.obvalor.network.exceptions.WarningException
import me.obvalor.network.uri.UriConverterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.IOException

/**
 * Builds the ApiService: Retrofit on OkHttp, with the session token and the device uid of
 * AccountManager on every request. A failed answer that carries a message becomes one of the
 * typed exceptions by its status: 426 update the app, 451 unavailable for legal reasons, 503
 * service down, otherwise a warning when the body's "type" is "warning", else an error. A failed
 * answer without a message stays an HttpException.
 */
class ApiServiceFactory(
    private val serverUrl: String,
    private val accountManager: AccountManager,
    private val moshi: Moshi,
) {

    fun createApiService(): ApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor(::intercept)
            .build()
        return Retrofit.Builder()
            .baseUrl(serverUrl)
            .client(client)
            // Uri parts first: the Moshi factory would take any type.
            .addConverterFactory(UriConverterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ApiService::class.java)
    }

    private fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            val token = accountManager.getCurrentToken()
            if (token.isNotEmpty()) header(HEADER_AUTHORIZATION, "Bearer $token")
            val deviceUid = accountManager.getDeviceUid()
            if (deviceUid.isNotEmpty()) header(HEADER_DEVICE_UID, deviceUid)
        }.build()
        val response = chain.proceed(request)
        if (response.isSuccessful) return response
        val body = response.peekBody(MAX_ERROR_BODY).string()
        val messageResponse = readOrNull { moshi.adapter(MessageResponse::class.java).fromJson(body) }
            ?: return response
        val type = readOrNull { moshi.adapter(Map::class.java).fromJson(body)?.get("type") }
        response.close()
        throw when {
            response.code == 426 -> UpdateAppException(messageResponse)
            response.code == 451 -> UnavailableForLegalReasonsException(messageResponse)
            response.code == 503 -> ServiceDownException(messageResponse)
            type == "warning" -> WarningException(messageResponse)
            else -> ErrorException(messageResponse)
        }
    }

    private fun <T> readOrNull(read: () -> T?): T? = try {
        read()
    } catch (e: IOException) {
        null
    } catch (e: RuntimeException) {
        null
    }

    companion object {
        const val HEADER_AUTHORIZATION = "Authorization"
        const val HEADER_DEVICE_UID = "Device-Uid"
        private const val MAX_ERROR_BODY = 64 * 1024L
    }
}

/*
 * Retrofit converter factory that handles only parameters declared exactly as Uri and hands them
 * to the shared UriConverter; returning null lets Retrofit try the next factory.
 */
package me.obvalor.network.uri

import android.net.Uri
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class UriConverterFactory : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody>? {
        return when (type) {
            Uri::class.java -> UriConverter
            else -> null
        }
    }
}

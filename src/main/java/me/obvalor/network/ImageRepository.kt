/*
 * Uploads a local image file through ApiService as a multipart part, returning the response in
 * Success or any exception's message in Failure.
 */
package me.obvalor.network

import java.io.File
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.Success
import me.obvalor.model.Image
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber

class ImageRepository(private val apiService: ApiService) {
    suspend fun uploadImage(
        image: File,
        type: String = "type",
        project: String = "obvalor"
    ): Result<Image, String> {
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("image", image.name, image.asRequestBody("image/*".toMediaTypeOrNull()))
        try {
            val response = apiService.uploadImage(body, type, project)
            return Success(response)
        } catch (e: Exception) {
            Timber.e("UPLOAD_ERROR: ${e.message}")
            // A null exception message falls back to the text "Error".
            return Failure(e.message ?: "Error")
        }
    }
}

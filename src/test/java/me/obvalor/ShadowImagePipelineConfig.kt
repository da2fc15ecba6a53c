package me.obvalor

import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in for the device's native code: Robolectric runs on a plain JVM, where Fresco's native
 * memory chunks and native image transcoder can't load, so its image pipeline keeps the pooled bytes
 * in Java buffers and passes each fetched picture through its Java transcoder instead (the native one
 * throws inside the pipeline, which swallows it, and the picture is never decoded).
 * Named in robolectric.properties, so the start and every test get it.
 */
@Implements(value = ImagePipelineConfig::class, isInAndroidSdk = false)
class ShadowImagePipelineConfig {

    @Implementation
    fun getMemoryChunkType(): Int = MemoryChunkType.BUFFER_MEMORY

    @Implementation
    fun getImageTranscoderType(): Int? = ImageTranscoderType.JAVA_TRANSCODER
}

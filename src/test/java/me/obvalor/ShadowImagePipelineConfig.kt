package me.obvalor

import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in for the device's native memory: Robolectric runs on a plain JVM, where Fresco's native
 * memory chunks can't load, so its image pipeline keeps the pooled bytes in Java buffers instead.
 * Named in robolectric.properties, so the start and every test get it.
 */
@Implements(value = ImagePipelineConfig::class, isInAndroidSdk = false)
class ShadowImagePipelineConfig {

    @Implementation
    fun getMemoryChunkType(): Int = MemoryChunkType.BUFFER_MEMORY
}

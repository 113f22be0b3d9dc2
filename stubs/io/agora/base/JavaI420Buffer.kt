// Stand-in for io.agora.base.JavaI420Buffer of the Agora RTC SDK, not the real SDK (it needs
// native libraries that do not load on the JVM): an I420 image in three planes with strides.
package io.agora.base

import java.nio.ByteBuffer

class JavaI420Buffer private constructor(
    override val width: Int,
    override val height: Int,
    val dataY: ByteBuffer, val strideY: Int,
    val dataU: ByteBuffer, val strideU: Int,
    val dataV: ByteBuffer, val strideV: Int,
    private val releaseCallback: Runnable?
) : VideoFrame.Buffer {
    override fun release() {
        releaseCallback?.run()
    }

    companion object {
        @JvmStatic
        fun wrap(
            width: Int, height: Int,
            dataY: ByteBuffer, strideY: Int,
            dataU: ByteBuffer, strideU: Int,
            dataV: ByteBuffer, strideV: Int,
            releaseCallback: Runnable?
        ): JavaI420Buffer {
            val chromaHeight = (height + 1) / 2
            require(dataY.remaining() >= strideY * height) { "Y plane too small" }
            require(dataU.remaining() >= strideU * chromaHeight) { "U plane too small" }
            require(dataV.remaining() >= strideV * chromaHeight) { "V plane too small" }
            return JavaI420Buffer(width, height, dataY, strideY, dataU, strideU, dataV, strideV, releaseCallback)
        }
    }
}

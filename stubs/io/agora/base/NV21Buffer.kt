// Stand-in for io.agora.base.NV21Buffer of the Agora RTC SDK, not the real SDK (it needs native
// libraries that do not load on the JVM): an NV21 image (full Y plane, then interleaved V/U).
package io.agora.base

class NV21Buffer(
    val data: ByteArray,
    override val width: Int,
    override val height: Int,
    private val releaseCallback: Runnable?
) : VideoFrame.Buffer {
    init {
        require(data.size >= width * height * 3 / 2) { "NV21 data too small for ${width}x$height" }
    }

    override fun release() {
        releaseCallback?.run()
    }
}

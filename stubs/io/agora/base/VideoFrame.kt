// Stand-in for io.agora.base.VideoFrame of the Agora RTC SDK, not the real SDK (it needs native
// libraries that do not load on the JVM): a frame of raw video handed to the engine.
package io.agora.base

class VideoFrame(val buffer: Buffer, val rotation: Int, val timestampNs: Long) {
    interface Buffer {
        val width: Int
        val height: Int
        fun release()
    }

    fun release() = buffer.release()
}

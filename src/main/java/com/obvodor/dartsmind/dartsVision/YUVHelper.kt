package com.obvodor.dartsmind.dartsVision

import android.graphics.ImageFormat

import androidx.camera.core.ImageProxy

import com.obvodor.dartsmind.appSupport.zlPrint

import java.nio.ByteBuffer

/**
 * Packs CameraX YUV_420_888 frames (planes with row and pixel strides) into tight buffers for the
 * video call. Interleaved chroma (pixel stride 2) gives NV21 (Y, then V/U pairs), planar chroma
 * gives I420 (Y, then U, then V).
 */
object YUVHelper {
    /**
     * Cleared after a frame could not be packed; the capture then falls back to yuv420ToNv21.
     */
    @Volatile
    private var packingWorks: Boolean = true

    fun isOK(): Boolean = packingWorks

    /**
     * Returns the format written (ImageFormat.NV21 or ImageFormat.YUV_420_888 for I420), the
     * buffer and whether it succeeded. reuseBuffer is filled again when it is large enough.
     */
    fun yuv420ToBuffer(image: ImageProxy, reuseBuffer: ByteBuffer?): Triple<Int, ByteBuffer, Boolean> {
        val width = image.width
        val height = image.height
        val chromaWidth = (width + 1) / 2
        val chromaHeight = (height + 1) / 2
        val size = width * height + 2 * chromaWidth * chromaHeight
        val buffer = reuseBuffer?.takeIf { it.capacity() >= size } ?: ByteBuffer.allocate(size)
        if (image.format != ImageFormat.YUV_420_888 || image.planes.size < 3) {
            return Triple(image.format, buffer, false)
        }
        return try {
            buffer.clear()
            buffer.limit(size)
            val planes = image.planes
            val out = ByteArray(size)
            copyPlane(planes[0].buffer, planes[0].rowStride, planes[0].pixelStride, width, height, out, 0, 1)
            val format = if (planes[1].pixelStride == 2 && planes[2].pixelStride == 2) {
                // NV21: V first in each pair
                val start = width * height
                copyPlane(planes[2].buffer, planes[2].rowStride, 2, chromaWidth, chromaHeight, out, start, 2)
                copyPlane(planes[1].buffer, planes[1].rowStride, 2, chromaWidth, chromaHeight, out, start + 1, 2)
                ImageFormat.NV21
            } else {
                val uStart = width * height
                val vStart = uStart + chromaWidth * chromaHeight
                copyPlane(planes[1].buffer, planes[1].rowStride, planes[1].pixelStride, chromaWidth, chromaHeight, out, uStart, 1)
                copyPlane(planes[2].buffer, planes[2].rowStride, planes[2].pixelStride, chromaWidth, chromaHeight, out, vStart, 1)
                ImageFormat.YUV_420_888
            }
            buffer.put(out)
            buffer.flip()
            Triple(format, buffer, true)
        } catch (e: Exception) {
            zlPrint("yuv420ToBuffer failed: $e")
            packingWorks = false
            Triple(image.format, buffer, false)
        }
    }

    /**
     * The frame as NV21 bytes: width*height Y bytes, then V/U pairs for each 2x2 block.
     */
    fun yuv420ToNv21(image: ImageProxy): ByteArray {
        val width = image.width
        val height = image.height
        val chromaWidth = (width + 1) / 2
        val chromaHeight = (height + 1) / 2
        val out = ByteArray(width * height + 2 * chromaWidth * chromaHeight)
        val planes = image.planes
        copyPlane(planes[0].buffer, planes[0].rowStride, planes[0].pixelStride, width, height, out, 0, 1)
        copyPlane(planes[2].buffer, planes[2].rowStride, planes[2].pixelStride, chromaWidth, chromaHeight, out, width * height, 2)
        copyPlane(planes[1].buffer, planes[1].rowStride, planes[1].pixelStride, chromaWidth, chromaHeight, out, width * height + 1, 2)
        return out
    }

    /**
     * Copies a width x height plane read with its strides into out, from outStart, one sample
     * every outStep bytes.
     */
    private fun copyPlane(
        src: ByteBuffer, rowStride: Int, pixelStride: Int, width: Int, height: Int,
        out: ByteArray, outStart: Int, outStep: Int
    ) {
        val plane = src.duplicate()
        val base = plane.position()
        var o = outStart
        for (row in 0 until height) {
            val rowStart = base + row * rowStride
            if (pixelStride == 1 && outStep == 1) {
                plane.position(rowStart)
                plane.get(out, o, width)
                o += width
            } else {
                for (col in 0 until width) {
                    out[o] = plane.get(rowStart + col * pixelStride)
                    o += outStep
                }
            }
        }
    }
}

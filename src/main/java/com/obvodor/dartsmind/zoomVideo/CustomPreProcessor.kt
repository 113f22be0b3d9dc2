/*
 * Applies a digital zoom in place to each outgoing video frame of YUV 4:2:0 planes. It copies a
 * centred window out of the frame, stretches it back to full size and writes it over the original
 * planes. The zoom level is read from CameraSupportHolder.support.zoomFactor on every frame. The
 * crop window and its three buffers are cached in fields and rebuilt only when that factor or the
 * frame size changes. The chroma planes are handled at half width and half height throughout.
 */
package com.obvodor.dartsmind.zoomVideo

import camera.CameraSupportHolder
import java.nio.ByteBuffer
import kotlin.math.max
import us.zoom.sdk.ZoomVideoSDKPreProcessRawData
import us.zoom.sdk.ZoomVideoSDKVideoSourcePreProcessor

class CustomPreProcessor : ZoomVideoSDKVideoSourcePreProcessor {
    private var previousZoomFactor = 1f
    private var previousWidth = 0
    private var previousHeight = 0
    private var cropWidth = 0
    private var cropHeight = 0
    private var cropX = 0
    private var cropY = 0
    private var croppedY: ByteArray? = null
    private var croppedU: ByteArray? = null
    private var croppedV: ByteArray? = null


    /**
     * Nearest-neighbour resampling: each output pixel copies the source pixel at the truncated
     * scaled position. For example, scaling 800 to 1280 wide gives xRatio 0.625, so x 0, 1, 2, 3
     * read source columns 0, 0, 1, 1.
     */
    private fun scalePlane(original: ByteArray, originalWidth: Int, originalHeight: Int, newWidth: Int, newHeight: Int): ByteArray {
        val scaledData = ByteArray(newWidth * newHeight)
        val xRatio = originalWidth.toFloat() / newWidth.toFloat()
        val yRatio = originalHeight.toFloat() / newHeight.toFloat()

        for (y in 0 until newHeight) {
            for (x in 0 until newWidth) {
                val originalX = (x * xRatio).toInt()
                val originalY = (y * yRatio).toInt()
                scaledData[y * newWidth + x] = original[originalY * originalWidth + originalX]
            }
        }

        return scaledData
    }

    private fun scaleYUV420(yArray: ByteArray, uArray: ByteArray, vArray: ByteArray, width: Int, height: Int, newWidth: Int, newHeight: Int): Triple<ByteArray, ByteArray, ByteArray> {
        val scaledY = scalePlane(yArray, width, height, newWidth, newHeight)
        val scaledU = scalePlane(uArray, width / 2, height / 2, newWidth / 2, newHeight / 2)
        val scaledV = scalePlane(vArray, width / 2, height / 2, newWidth / 2, newHeight / 2)
        return Triple(scaledY, scaledU, scaledV)
    }


    private fun updateCropDimensions(width: Int, height: Int) {
        // The raw factor is softened before use. A factor of 2.0 maps to 1.6, so a 1280x720 frame
        // gives an 800x450 window at offset 240,135.
        val zoomFactor = CameraSupportHolder.support.zoomFactor * 0.6f + 0.4f
        cropWidth = (width / zoomFactor).toInt()
        cropHeight = (height / zoomFactor).toInt()
        cropX = max(0, (width - cropWidth) / 2)
        cropY = max(0, (height - cropHeight) / 2)

        croppedY = ByteArray(cropWidth * cropHeight)
        croppedU = ByteArray((cropWidth / 2) * (cropHeight / 2))
        croppedV = ByteArray((cropWidth / 2) * (cropHeight / 2))
    }


    override fun onPreProcessRawData(rawData: ZoomVideoSDKPreProcessRawData) {
        // run preprocess on raw data
        val support = CameraSupportHolder.support
        val factor = support.zoomFactor
        // A factor of 1 or less leaves the frame untouched.
        if (factor <= 1.0f) return

        // The crop is recomputed when the factor or frame size changes or the buffers are unset.
        if (previousZoomFactor != factor
            || previousWidth != rawData.width || previousHeight != rawData.height
            || croppedY == null || croppedU == null || croppedV == null
        ) {
            updateCropDimensions(rawData.width, rawData.height)
            previousZoomFactor = support.zoomFactor
            previousWidth = rawData.width
            previousHeight = rawData.height
        }

        val originalWidth = rawData.width
        val originalHeight = rawData.height

        // Each Y row is fetched by its row index and read from column cropX, so the window is
        // copied row by row into croppedY.
        for (y in 0 until cropHeight) {
            val yBuffer = rawData.getYBuffer(cropY + y)
            yBuffer.position(cropX)
            yBuffer.get(croppedY!!, y * cropWidth, cropWidth)
        }



        for (y in 0 until cropHeight / 2) {
            val uBuffer = rawData.getUBuffer(cropY / 2 + y)
            val vBuffer = rawData.getVBuffer(cropY / 2 + y)
            uBuffer.position(cropX / 2)
            vBuffer.position(cropX / 2)
            uBuffer.get(croppedU!!, y * (cropWidth / 2), cropWidth / 2)
            vBuffer.get(croppedV!!, y * (cropWidth / 2), cropWidth / 2)
        }


        val scaledImage = scaleYUV420(croppedY!!, croppedU!!, croppedV!!, cropWidth, cropHeight, originalWidth, originalHeight)

        val scaledYBuffer = scaledImage.first
        val scaledUBuffer = scaledImage.second
        val scaledVBuffer = scaledImage.third

        // The write-back has to come after the crop copy, because these rows overlap the rows the
        // window was read from.
        for (y in 0 until originalHeight) {
            val yBuffer = rawData.getYBuffer(y)
            yBuffer.position(0)
            yBuffer.put(scaledYBuffer, y * originalWidth, originalWidth)
        }

        for (y in 0 until originalHeight / 2) {
            val uBuffer = rawData.getUBuffer(y)
            val vBuffer = rawData.getVBuffer(y)
            uBuffer.position(0)
            vBuffer.position(0)
            uBuffer.put(scaledUBuffer, y * (originalWidth / 2), originalWidth / 2)
            vBuffer.put(scaledVBuffer, y * (originalWidth / 2), originalWidth / 2)

        }
    }
}

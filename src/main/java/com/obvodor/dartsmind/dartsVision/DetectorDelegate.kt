/*
 * Callbacks a Detector sends, each with its tag, for setup outcome, detections and refused frames.
 */
package com.obvodor.dartsmind.dartsVision

interface DetectorDelegate {
    fun setupSuccess(tag: String)
    fun setupFailed(tag: String)
    fun processDetection(tag: String ,bBoxes: List<BBox>, bufferW: Int, bufferH: Int, inferenceTime: Long?)
    // 0 -> First Time, 1 -> System Error (can't detect)
    fun cannotDetect(tag: String, errorCode: Int)
}

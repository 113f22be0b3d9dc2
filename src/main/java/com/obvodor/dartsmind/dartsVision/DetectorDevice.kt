/*
 * Inference hardware for a Detector; text is uploaded with measured speed.
 */
package com.obvodor.dartsmind.dartsVision

enum class DetectorDevice(val text: String){
    GPU("GPU"),
    CPU("CPU")
}

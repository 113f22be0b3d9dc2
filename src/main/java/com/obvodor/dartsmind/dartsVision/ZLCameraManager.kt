/*
 * Finds the device's cameras through Android's camera2 service and drives zoom on the active
 * camera. checkCamera has to run first. It fills the back and front id lists that hasBackCam,
 * hasFrontCam and canSwitchCamera read, picks a preferred back camera, and records whether that
 * camera offers 1280x720 and 1024x768 surface sizes. setCameraZoom works on the camera held by
 * zlVideoCapture and announces a successful zoom with a broadcast. A change to maxZoom is
 * announced with a separate broadcast.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint

public class ZLCameraManager {
    public val hasFrontCam: Boolean
        get() { return frontCameraIds.size >= 1 }
    public val hasBackCam: Boolean
        get() { return backCameraIds.size >= 1 }

    /**
     * Both lists stay empty until checkCamera replaces them, so hasBackCam, hasFrontCam and
     * canSwitchCamera all read false before that call.
     */
    public var backCameraIds: List<String> = ArrayList()
    public var frontCameraIds: List<String> = ArrayList()

    public var bestBackCameraId: String? = null
    /**
     * checkCamera only ever sets these flags to true and never resets them, so a later call cannot
     * clear a size found earlier.
     */
    public var has1024by768: Boolean = false
    public var has1280by720: Boolean = false
    /**
     * Starts from the saved preference, or 1.0 when none is stored.
     */
    public var currentZoomFactor: Float = MyApp.sharedPref.getFloat("currentZoomFactor", 1.0f)
    public var maxZoom: Float = 3.0f
        set(value) {
            val oldValue = field
            field = value
            // Broadcasts only on a real change, so assigning the current value again is silent.
            if (value != oldValue) {
                sendBroadcast(IntentActionName.MaxZoomUpdatedBroadcast)
            }
        }

    public fun canSwitchCamera(): Boolean {
        return hasFrontCam && hasBackCam
    }

    public fun checkCamera() {
        val cameraManager = MyApp.appContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val tmpBackCameraIds = mutableListOf<String>()
        val tmpFrontCameraIds = mutableListOf<String>()
        val cList = cameraManager.cameraIdList
        var maxFocalLength = 0.0f
        var bestBackCamera: String? = null
        for (cameraId in cList) {
            try {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
                when (lensFacing) {
                    CameraCharacteristics.LENS_FACING_BACK -> {
                        // The first back camera seen becomes the fallback choice, which is kept
                        // when no back lens reports focal lengths.
                        if (bestBackCamera == null) {
                            bestBackCamera = cameraId
                        }
                        tmpBackCameraIds.add(cameraId)
                        val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                        if (focalLengths != null && focalLengths.isNotEmpty()) {
                            // prefer the back lens with the longest focal length
                            val f = focalLengths.maxOrNull() ?: 0.0f
                            zlPrint("back camera maxFocalLength. $cameraId, lensFacing: $f")
                            // The strict comparison keeps the earlier camera on a tie. For
                            // example, back lenses with maximum focal lengths of 4.2 and then 6.0
                            // end with the second one chosen.
                            if (f > maxFocalLength) {
                                bestBackCamera = cameraId
                                maxFocalLength = f
                            }
                        }
                    }
                    CameraCharacteristics.LENS_FACING_FRONT -> {
                        tmpFrontCameraIds.add(cameraId)
                    }
                }
            } catch (e: Exception) {
                // A camera whose characteristics cannot be read is skipped, and lenses that are
                // neither back nor front are ignored by the when.
                continue
            }
        }
        bestBackCameraId = bestBackCamera
        backCameraIds = tmpBackCameraIds
        frontCameraIds = tmpFrontCameraIds
        // The do-while(false) block lets break leave early when there is no preferred back camera
        // or no stream configuration map. A null size list returns from the method instead.
        do {
            zlPrint("bestBackCamId. " + bestBackCameraId)
            val characteristics = cameraManager.getCameraCharacteristics(bestBackCameraId ?: break)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: break
            val sizes = map.getOutputSizes(SurfaceTexture::class.java) ?: return
            for (size in sizes) {
                zlPrint("Camera Supported size: ${size.width}x${size.height}")
                if (size.width == 1280 && size.height == 720) {
                    has1280by720 = true
                    zlPrint("has1280by720")
                } else if (size.width == 1024 && size.height == 768) {
                    has1024by768 = true
                    zlPrint("has1024by768")
                }
                // Stops scanning sizes once both targets are found.
                if (has1280by720 && has1024by768) {
                    break
                }
            }
        } while(false)
    }

    public fun setCameraZoom(factor: Float): Boolean {
        // Returns false without touching zoom when there is no camera to adjust.
        if (zlVideoCapture.camera == null) {
            zlPrint("no adjustableCamera")
            return false
        } else {
            currentZoomFactor = factor
            val zoomState = zlVideoCapture.camera!!.cameraInfo.zoomState.value
            // The range is checked only when a zoom state is available; otherwise the factor goes
            // straight to setZoomRatio.
            if (zoomState != null && (factor < zoomState.minZoomRatio || factor > zoomState.maxZoomRatio)) {
                zlPrint("cannot set Camera Zoom, ratio out of range: ${factor}")
                return false
            }
            try {
                zlVideoCapture.camera!!.cameraControl.setZoomRatio(currentZoomFactor)
                // Sent as soon as the zoom request is issued, since setZoomRatio returns a future
                // and a true result does not wait for the camera to apply it.
                sendBroadcast(IntentActionName.CameraZoomDidUpdatedBroadcast)
            } catch (e: IllegalArgumentException) {
                zlPrint("cannot set Camera Zoom IllegalArgumentException: ${e}")
                return false
            }
        }

        return true
    }

}

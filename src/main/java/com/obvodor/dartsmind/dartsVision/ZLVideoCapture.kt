/*
 * Runs CameraX capture: startCapture gets the process camera provider, makes sure two
 * single-thread executors exist, and schedules bindCameraUseCases on the main executor.
 * bindCameraUseCases binds a preview and a YUV analysis use case to the main activity's lifecycle.
 * Each analyzed frame is pushed to agoraManager when selfConnection is 3. When
 * needConvertBitmapForAI returns true, the frame is also turned into a rotated bitmap and passed
 * to onOutputBitmap on dvExecutor. stopCapture unbinds everything and reports Stopped to the
 * delegate, then shuts the executors down later unless a newer start or stop came in, which
 * taskCode tracks.
 */
package com.obvodor.dartsmind.dartsVision

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.Build
import android.util.Range
import android.util.Size

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import cn.leancloud.LCObject
import cn.leancloud.LCUser

import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLDevice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ZLVideoCapture {
    /**
     * Checked once per analyzed frame; true makes the analyzer build an upright bitmap for
     * onOutputBitmap.
     */
    var needConvertBitmapForAI: () -> Boolean = { false }
    /**
     * Called on dvExecutor, not on the camera thread, with a bitmap already rotated by the frame's
     * rotationDegrees.
     */
    var onOutputBitmap: (Bitmap) -> Unit = { }
    var status: ZLVideoCaptureStatus = ZLVideoCaptureStatus.Stopped
    val isVideoOn get() = status == ZLVideoCaptureStatus.Started
    /**
     * Held weakly so this shared instance does not keep the delegate alive; selfCameraOnOff is
     * called on bind success and on every stop.
     */
    var delegate: WeakReference<ZLVideoCaptureDelegate>? = null
    /**
     * Set from the lens actually bound, so it stays false when Front was asked for but no front
     * camera exists; switchCam toggles from it.
     */
    var isUsingFrontCam: Boolean = false

    /**
     * Replaced by each stopCapture; the delayed executor shutdowns compare against it to detect
     * that a later stop has run.
     */
    private var taskCode: String = ""
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var preview: Preview? = null
    private var cameraExecutor: ExecutorService? = null
    private var dvExecutor: ExecutorService? = null
    var camera: Camera? = null
    /**
     * Rebuilt only when the frame rotation changes, for example from 90 to 270 degrees.
     */
    private var matrix: Matrix? = null
    private var videoRotationDegree: Int? = null
    /**
     * Buffer returned by YUVHelper, passed back in on the next frame so it can be reused.
     */
    private var reuseBuffer: ByteBuffer? = null

    /**
     * Needs cameraProvider and cameraExecutor set by startCapture; if either is missing it records
     * an error and stops instead of binding.
     */
    private fun bindCameraUseCases(
        camPosition: ZLCamPosition, previewView: PreviewView, lcOwner: LifecycleOwner
    ) {
        val provider = cameraProvider ?: run {
            saveDVError("cameraProvider nil")
            stopCapture()
            return
        }

        if (cameraExecutor == null) {
            saveDVError("cameraExecutor nil")
            stopCapture()
            return
        }

        provider.unbindAll()
        val lensFacing =
            if (camPosition == ZLCamPosition.Front && cameraManager.hasFrontCam) CameraSelector.LENS_FACING_FRONT
            else CameraSelector.LENS_FACING_BACK
        isUsingFrontCam = lensFacing == CameraSelector.LENS_FACING_FRONT
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview and analysis share this selector, so both ask for the same 4:3 size: 1024x768
        // where the camera reports it, else 960x720, with the closest higher and then lower size
        // as fallback.
        val prvResolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
            .setResolutionStrategy(
                if (cameraManager.has1024by768) ResolutionStrategy(
                    Size(
                        1024, 768
                    ), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                )
                else ResolutionStrategy(
                    Size(
                        960, 720
                    ), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                )
            ).build()
        // A view not yet attached has no display, so this falls back to the main box's display and
        // then to the device display.
        val rotation: Int = (previewView.display ?: MyApp.mainActivity!!.mainBox.display ?: ZLDevice.winDisplay).rotation
        preview =
            Preview.Builder().setResolutionSelector(prvResolutionSelector).setTargetRotation(rotation).setTargetFrameRate(Range(6, 20)).build()

        // Keep-only-latest drops frames that arrive while the analyzer is busy, so pushing and
        // bitmap work never build a backlog.
        imageAnalyzer =
            ImageAnalysis.Builder().setResolutionSelector(prvResolutionSelector).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).setTargetRotation(rotation)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888).build()

        imageAnalyzer?.setAnalyzer(cameraExecutor!!) { image ->

            // 3: connected
            if (agoraManager.selfConnection == 3) {
                // The first path converts into the reusable buffer and reports whether it is NV21;
                // the fallback makes a new NV21 byte array for every frame.
                if (YUVHelper.isOK()) {
                    val (fmt, buffer, ok) = YUVHelper.yuv420ToBuffer(image, reuseBuffer)
                    if (ok) {
                        // The buffer is kept only on success, so a failed conversion leaves the
                        // stored one in place.
                        reuseBuffer = buffer
                        agoraManager.pushCustomFrame(reuseBuffer!!, image.width, image.height, image.imageInfo.rotationDegrees, fmt == ImageFormat.NV21)
                    }
                } else {
                    val byteArray = YUVHelper.yuv420ToNv21(image)
                    agoraManager.pushCustomFrameNv21(byteArray, image.width, image.height, image.imageInfo.rotationDegrees)
                }
            }

            if (needConvertBitmapForAI()) {
                if (matrix == null || videoRotationDegree != image.imageInfo.rotationDegrees) {
                    matrix = Matrix().apply { postRotate(image.imageInfo.rotationDegrees.toFloat()) }
                    videoRotationDegree = image.imageInfo.rotationDegrees
                }
                // With the matrix, a 640x480 frame at 90 degrees becomes a 480x640 upright bitmap.
                val bitmap = Bitmap.createBitmap(
                    image.toBitmap(), 0, 0, image.width, image.height, matrix, true
                )
                dvExecutor?.submit(Runnable { onOutputBitmap(bitmap) })
            }
            // CameraX delivers the next frame only after this close; the bitmap is already a copy,
            // so the submitted task never touches the image.
            image.close()
        }

        try {
            // After binding, the surface provider is attached and the current zoom factor is
            // applied to the newly bound camera.
            camera = cameraProvider!!.bindToLifecycle(lcOwner, cameraSelector, preview, imageAnalyzer)
            preview?.setSurfaceProvider(previewView.surfaceProvider)
            cameraManager.setCameraZoom(cameraManager.currentZoomFactor)
            // Started is set only after binding succeeds; an exception goes to stopCapture, which
            // reports Stopped.
            status = ZLVideoCaptureStatus.Started
            delegate?.get()?.selfCameraOnOff(true)
        } catch (e: Exception) {
            zlPrint("cannot start camera: $e")
            saveDVError("cannot start camera: $e")
            stopCapture()
        }
    }

    /**
     * Does nothing without a signed-in user; the save's result handlers are empty, so a failed
     * save goes unnoticed.
     */
    private fun saveDVError(errorTag: String) {
        val objId = LCUser.currentUser()?.objectId ?: return

        val obj: LCObject = LCObject("DVError")
        obj.put("errorTag", errorTag)
        obj.put("userId", objId)
        obj.put("deviceModel", ZLDevice.modelName)
        obj.put("version", "4.2.27")
        obj.put("os", "Android ${Build.VERSION.SDK_INT}")
        obj.saveInBackground()?.subscribe(object : Observer<LCObject> {
            override fun onSubscribe(disposable: Disposable) {

            }

            override fun onError(error: Throwable) {

            }

            override fun onComplete() {

            }

            override fun onNext(t: LCObject) {

            }

        })

    }

    /**
     * Returns true once binding is scheduled, not when the camera runs; selfCameraOnOff(true)
     * marks that. Returns false without permission, on an invalid device, without a main activity,
     * or when getting the provider fails.
     */
    fun startCapture(camPosition: ZLCamPosition, previewView: PreviewView): Boolean {
        if (!ZLDevice.hasCameraPermission || ZLDevice.isInvalidDevice) {
            return false
        }
        MyApp.mainActivity ?: return false
        zlPrint("ZLVideo startCapture")
        stopCapture()

        try {
            status = ZLVideoCaptureStatus.Starting
            val cameraProviderFuture = ProcessCameraProvider.getInstance(MyApp.mainActivity!!)
            cameraProvider = cameraProviderFuture.get()
            if (cameraProvider == null) {
                saveDVError("cameraProvider nil")
                stopCapture()
                sendBroadcast(IntentActionName.CannotStartCaptureBroadcast)
                return false
            }
            // A new executor is made when the old one is missing or shut down, since a pending
            // stop may already have shut it down.
            cameraExecutor =
                if (cameraExecutor == null || cameraExecutor?.isShutdown == true) Executors.newSingleThreadExecutor() else cameraExecutor?.let {
                    if (it.isTerminated) Executors.newSingleThreadExecutor() else it
                }
            dvExecutor =
                if (dvExecutor == null || dvExecutor?.isShutdown == true) Executors.newSingleThreadExecutor() else dvExecutor?.let {
                    if (it.isTerminated) Executors.newSingleThreadExecutor() else it
                }
            // Binding runs on the main thread through the future's listener, with the main
            // activity as lifecycle owner.
            cameraProviderFuture.addListener({ bindCameraUseCases(camPosition, previewView, MyApp.mainActivity!!) }, ContextCompat.getMainExecutor(MyApp.mainActivity!!))
        } catch (e: Exception) {
            stopCapture()
            sendBroadcast(IntentActionName.CannotStartCaptureBroadcast)
            return false
        }
        return true
    }

    /**
     * Works even when nothing runs; each call still tells the delegate false and schedules both
     * delayed shutdowns.
     */
    fun stopCapture() {
        status = ZLVideoCaptureStatus.Stopping

        // A fresh token makes any shutdown scheduled by an earlier stop see a mismatch and do
        // nothing.
        val newTaskCode = ShortUID.uidString()
        taskCode = newTaskCode
        zlPrint("ZLVideo stopCapture")
        cameraProvider?.unbindAll()
        cameraProvider = null
        preview = null
        imageAnalyzer?.clearAnalyzer()
        imageAnalyzer = null
        camera = null

        status = ZLVideoCaptureStatus.Stopped
        delegate?.get()?.selfCameraOnOff(false)

        // Executors are only shut down if no capture was started or stopped again meanwhile
        delay(2000L) {
            // A non-null provider means a new start has already run and is reusing these
            // executors.
            if (cameraProvider != null) return@delay
            if (taskCode == newTaskCode) cameraExecutor?.shutdown()
        }

        // Same guard, but dvExecutor waits 6 seconds instead of 2 before it is shut down.
        delay(6000L) {
            if (cameraProvider != null) return@delay
            if (taskCode == newTaskCode) {
                zlPrint("shutdown dvExecutor")
                dvExecutor?.shutdown()
            }
        }
    }

    /**
     * Needs a delegate with a preview view. On a device with no front camera the current lens is
     * rear, so this asks for Front and binds rear again.
     */
    fun switchCam() {
        val previewView = delegate?.get()?.previewView ?: return
        stopCapture()
        startCapture(if (isUsingFrontCam) ZLCamPosition.Rear else ZLCamPosition.Front, previewView)
    }
}

val zlVideoCapture = ZLVideoCapture()

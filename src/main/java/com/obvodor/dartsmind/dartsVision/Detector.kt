/*
 * Runs a TensorFlow Lite object detector on camera bitmaps and turns its raw output into boxes
 * with class labels. Each bitmap is drawn onto a black square of the model input size, normalized
 * to 0..1 and run through the interpreter. The output is then decoded element by element into
 * candidates that pass a confidence cut, followed by per-class non-maximum suppression. setup must
 * succeed before detectVideoBuffer accepts frames, and results, refusals and setup outcomes go to
 * a weakly held DetectorDelegate keyed by tag. Averages over 16 frames of inference time drive
 * switching between two model files and a one-time upload of the measured speed to the LeanCloud
 * user.
 */
package com.obvodor.dartsmind.dartsVision

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.os.SystemClock

import cn.leancloud.LCObject
import cn.leancloud.LCUser

import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ZLDevice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.MappedByteBuffer

import kotlin.math.max
import kotlin.math.min

import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate
import org.tensorflow.lite.gpu.GpuDelegateFactory
import org.tensorflow.lite.support.common.FileUtil
import org.tensorflow.lite.support.common.ops.NormalizeOp
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer


class Detector(private val detectorDevice: DetectorDevice, val tag: String, private val forCheckInference: Boolean = false) {
    /**
     * Picks the larger model only when the device's measured check time is at most 260 and this
     * instance is not itself the speed check; otherwise it uses MODEL_FOR_TEST_SPEED.
     */
    private var modelName = if(!forCheckInference && ZLDevice.checkInferenceTime <= 260) MODEL_BETTER else MODEL_FOR_TEST_SPEED
    private val labels = listOf("p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "tip")
    private var tensorInputSize = MODEL_INPUT_SIZE
    /**
     * These defaults fit a [1, 13, 21504] output: 4 box values plus one score per label.
     * updateTensorData replaces them with the loaded model's real output shape.
     */
    private var numChannel = 13
    private var numElements = 21504
    private val tensorImage = TensorImage(DataType.FLOAT32)
    private var outputBuffer = TensorBuffer.createFixedSize(intArrayOf(1, numChannel, numElements), DataType.FLOAT32)
    /**
     * NormalizeOp(0, 255) computes (pixel - 0) / 255, mapping channel values 0..255 to 0..1.
     */
    private val imageProcessor = ImageProcessor.Builder().add(NormalizeOp(0.0f, 255.0f)).build()
    /**
     * Holds the frame start time during detectVideoBuffer and the elapsed time afterwards.
     */
    private var inferenceTime = SystemClock.uptimeMillis()
    private var inferenceTimeArray = mutableListOf<Long>()
    private var saveActualSpeedDone = false

    var delegate: WeakReference<DetectorDelegate>? = null

    var actualDetectorDevice = DetectorDevice.CPU

    @Volatile
    private var setupStatus = DetectorSetupStatus.NotCalled
    @Volatile
    private var isTensorDataOK = false
    @Volatile
    private var isSwitchingModel = false
    @Volatile
    private var detectInProgress = false
    /**
     * Set after the first code-0 cannotDetect; fixSeriousErrorIfNeed only retries loading once
     * this is set.
     */
    private var isSeriousErrorReported = false

    private var interpreter: Interpreter? = null
    private var gpuDelegate: GpuDelegate? = null

    /**
     * Reused for every frame; its pixels persist, so each draw first paints it black.
     */
    private var squareBitmap = Bitmap.createBitmap(tensorInputSize, tensorInputSize, Bitmap.Config.ARGB_8888)
    private var canvas = Canvas(squareBitmap)
    private val paint = Paint()
    private val matrix = Matrix()
    private var lastBitmapWidth = 0
    private var lastBitmapHeight = 0


    /**
     * Draws the frame into squareBitmap anchored at the top-left. Frames whose longer side is 1024
     * or 960 are copied unscaled. Others are scaled by the smaller of the two fit ratios, e.g.
     * 1280x720 gets 1024/1280 = 0.8, which fills the width and leaves the lower part black. The
     * matrix is rebuilt only when the frame size changes.
     */
    private fun convertToInputSizeBitmap(bitmap: Bitmap) {
        canvas.drawColor(Color.BLACK)
        val mI = max(bitmap.width,bitmap.height)
        if(mI != tensorInputSize && mI != 960){
            if (bitmap.width != lastBitmapWidth || bitmap.height != lastBitmapHeight) {
                lastBitmapWidth = bitmap.width
                lastBitmapHeight = bitmap.height

                val scale = min(
                    squareBitmap.width.toFloat() / bitmap.width,
                    squareBitmap.height.toFloat() / bitmap.height
                )

                matrix.reset()
                matrix.setScale(scale, scale)
            }
            canvas.drawBitmap(bitmap, matrix, paint)
        }else{
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        }
    }

    /**
     * Decodes the channel-major output, where value j of element c sits at c + numElements*j.
     * Channels 0..3 are cx, cy, w and h, and channels 4 onward hold one score per label. E.g. with
     * 21504 elements, element 5's first label score is at 5 + 21504*4 = 86021. The best score must
     * strictly exceed CONFIDENCE_THRESHOLD, so a candidate is built only when maxIdx has been set.
     */
    private fun findBestBox(array: FloatArray, scaleFactorX: Float, scaleFactorY: Float): List<BBox> {
        val candidates = mutableListOf<BBox>()

        for (c in 0 until numElements) {
            var maxConf = CONFIDENCE_THRESHOLD
            var maxIdx = -1
            var j = 4
            var arrayIdx = c + numElements * j
            while (j < numChannel) {
                if (array[arrayIdx] > maxConf) {
                    maxConf = array[arrayIdx]
                    maxIdx = j - 4
                }
                j++
                arrayIdx += numElements
            }

            if (maxConf > CONFIDENCE_THRESHOLD) {
                val clsName = labels[maxIdx]
                // Centre and corners are multiplied by the scale factors to become fractions of
                // the original frame; w and h are stored unscaled.
                val cx = array[c] * scaleFactorX
                val cy = array[c + numElements] * scaleFactorY
                val w = array[c + numElements * 2]
                val h = array[c + numElements * 3]

                val x1 = cx - (w / 2F) * scaleFactorX
                val y1 = cy - (h / 2F) * scaleFactorY
                val x2 = cx + (w / 2F) * scaleFactorX
                val y2 = cy + (h / 2F) * scaleFactorY

                // Drops boxes lying wholly outside the 0..1 frame range; partly visible boxes are
                // kept without clipping.
                if (x1 > 1F || y1 > 1F || x2 < 0F || y2 < 0F) continue

                candidates.add(
                    BBox(
                        x1, y1,
                        x2, y2,
                        cx, cy,
                        w, h,
                        maxConf, clsName,
                    )
                )
            }
        }

        if (candidates.isEmpty()) return emptyList()

        // Apply NMS within each class
        val filteredBoxes = classSpecificNMS(candidates)

        return filteredBoxes
    }


    /**
     * Non-maximum suppression per class: a box is dropped when its IoU
     * (Intersection over Union) with an already kept box of the same class
     * exceeds the class threshold. Boxes of different classes never suppress each other.
     */

    private fun classSpecificNMS(bboxes: List<BBox>): List<BBox> {
        val output = mutableListOf<BBox>()


        val groupedByClass = bboxes.groupBy { it.clsName }

        for ((clsName, boxes) in groupedByClass) {
            // Boxes are visited in findBestBox's element order, so the first box of an overlapping
            // group is the one kept.
            val sorted = boxes

            val kept = mutableListOf<BBox>()

            // The tip class tolerates more overlap (0.95) than the p classes (0.85) before a box
            // is suppressed.
            val iouThreshHold = if (clsName == "tip") IOU_THRESHOLD_TIP else IOU_THRESHOLD_P

            outerLoop@ for (current in sorted) {

                for (keptBox in kept) {
                    if (computeIoU(current, keptBox) > iouThreshHold) {
                        continue@outerLoop
                    }
                }
                kept.add(current)
            }

            output.addAll(kept)
        }

        return output
    }


    /**
     * Intersection over union of two axis-aligned boxes; it is 0 when they only touch or are
     * disjoint. E.g. (0,0)-(2,2) and (1,1)-(3,3) give intersection 1 and union 4 + 4 - 1 = 7, so
     * IoU is about 0.143.
     */
    private fun computeIoU(boxA: BBox, boxB: BBox): Float {
        val interX1 = max(boxA.minX, boxB.minX)
        val interY1 = max(boxA.minY, boxB.minY)
        val interX2 = min(boxA.maxX, boxB.maxX)
        val interY2 = min(boxA.maxY, boxB.maxY)

        val interW = interX2 - interX1
        val interH = interY2 - interY1

        if (interW <= 0 || interH <= 0) return 0F

        val interArea = interW * interH
        val unionArea =
            (boxA.maxX - boxA.minX) * (boxA.maxY - boxA.minY) +
                    (boxB.maxX - boxB.minX) * (boxB.maxY - boxB.minY) -
                    interArea

        return if (unionArea > 0F) interArea / unionArea else 0F
    }

    /**
     * Writes the device model, averaged speed and actual device onto the logged-in LeanCloud user
     * and saves in the background, ignoring the result. With no user it returns before setting
     * saveActualSpeedDone, so the next 16-frame average tries again.
     */
    private fun saveAdrDVActualSpeed(inferenceTime: Int, actualDevice: String){
        val user: LCObject = LCUser.currentUser() ?: return
        user.put("deviceModel", ZLDevice.modelName)
        user.put("dvActualSpeed", inferenceTime)
        user.put("dvActualDevice", actualDevice)
        user.saveInBackground()?.subscribe(object : Observer<LCObject> {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onNext(t: LCObject) {}
            override fun onError(error: Throwable) {}
            override fun onComplete() {}
        })
        saveActualSpeedDone = true
    }

    /**
     * Switches to the smaller model when the larger one averages over 500, and back when the
     * smaller one averages 260 or less. MODEL_FOR_TEST_SPEED has the same file name as
     * MODEL_SMALLER, so an instance started on it can also be promoted.
     */
    private fun changeAIModelIfNeed(inferenceTime: Int) {
        var modelNameChangeInOnline: String? = null
        if(modelName == MODEL_BETTER){
            if(inferenceTime > 500) modelNameChangeInOnline = MODEL_SMALLER
        }else if(modelName == MODEL_SMALLER){
            if(inferenceTime <= 260) modelNameChangeInOnline = MODEL_BETTER
        }
        if(modelNameChangeInOnline != null)updateTensorData(modelNameChangeInOnline)
    }

    private fun updateTensorData(fileName: String): Boolean {

        // Guards against overlapping loads; each return below clears the flag again.
        if(isSwitchingModel) return false else isSwitchingModel = true

        // Builds a CPU interpreter with 4 threads; this is also the fallback when building the GPU
        // interpreter throws.
        fun updateTensorDataUseCPU(modelData: MappedByteBuffer){
            val options = Interpreter.Options()
            options.setNumThreads(4)
            actualDetectorDevice = DetectorDevice.CPU
            interpreter = Interpreter(modelData, options)
        }

        fun updateTensorDataUseGPU(modelData: MappedByteBuffer) {
            try {
                    // The GPU delegate is created once and reused across model switches; only
                    // clear closes it.
                    if(gpuDelegate == null) {
                        val gpuOptions = GpuDelegateFactory.Options().apply {
                            setPrecisionLossAllowed(true)
                            setInferencePreference(
                                GpuDelegateFactory.Options.INFERENCE_PREFERENCE_FAST_SINGLE_ANSWER
                            )
                        }
                        gpuDelegate = GpuDelegate(gpuOptions)
                    }
                    val options = Interpreter.Options().apply {
                        addDelegate(gpuDelegate)
                    }
                    actualDetectorDevice = DetectorDevice.GPU
                    interpreter = Interpreter(modelData, options)
                } catch (e: Exception) {
                    updateTensorDataUseCPU(modelData)
                }
            }


        // Throws if mainActivity is null. A model missing from the assets is a failed update.
        val modelData = try { FileUtil.loadMappedFile(MyApp.mainActivity!!, "${fileName}.tflite") } catch (e: IOException) {
            zlPrint("cannot load model $fileName: $e")
            isSwitchingModel = false
            isTensorDataOK = false
            return false
        }
        // The previous interpreter is closed before the new one is built. If a shape check below
        // fails, the detector has no usable model and isTensorDataOK stays false until a retry.
        interpreter?.close()
        interpreter = null
        if (detectorDevice == DetectorDevice.CPU) updateTensorDataUseCPU(modelData)
        else updateTensorDataUseGPU(modelData)
        zlPrint("interpreter updated, using: $fileName")
        val inputShape = interpreter?.getInputTensor(0)?.shape()
        val outputShape = interpreter?.getOutputTensor(0)?.shape()
        if (inputShape == null || outputShape == null) {
            isSwitchingModel = false
            isTensorDataOK = false
            return false
        } else {
            // Output shape is [1, channels, elements]. A changed shape reallocates outputBuffer so
            // that findBestBox's indexing matches the new model.
            val width2 = outputShape[1]
            val height2 = outputShape[2]
            if(width2 == 0 || height2 == 0){
                isSwitchingModel = false
                isTensorDataOK = false
                return false
            }
            if(width2 != numChannel || height2 != numElements){
                numChannel = width2
                numElements = height2
                outputBuffer = TensorBuffer.createFixedSize(intArrayOf(1, numChannel, numElements), DataType.FLOAT32)
            }
            modelName = fileName
            // A newly loaded model gets its own speed upload after its first 16-frame average.
            saveActualSpeedDone = false
            isSwitchingModel = false
            isTensorDataOK = true
            return true
        }
    }

    /**
     * Retries loading only after detectVideoBuffer has reported the code-0 error and no load is
     * running. The flag is cleared first, so a further failure is reported as code 0 again.
     */
    fun fixSeriousErrorIfNeed(){
        if(!isTensorDataOK && !isSwitchingModel && isSeriousErrorReported){
            isSeriousErrorReported = false
            val modelName = if(!forCheckInference && ZLDevice.checkInferenceTime <= 260) MODEL_BETTER else MODEL_FOR_TEST_SPEED
            updateTensorData(modelName)
        }
    }


    /**
     * Mirrors the checks detectVideoBuffer makes before it accepts a frame.
     */
    val canProcessNewImage: Boolean get() = setupStatus == DetectorSetupStatus.Success && !isSwitchingModel && !detectInProgress && isTensorDataOK

    /**
     * Runs only from NotCalled, so repeated calls are ignored until clear resets the status. The
     * model load happens synchronously on the caller's thread.
     */
    fun setup() {
        if (setupStatus == DetectorSetupStatus.NotCalled) {
            setupStatus = DetectorSetupStatus.SetupInProgress
            if(updateTensorData(modelName)){
                setupStatus = DetectorSetupStatus.Success
                delegate?.get()?.setupSuccess(tag)
            }else {
                setupStatus = DetectorSetupStatus.Failed
                delegate?.get()?.setupFailed(tag)
            }
        }
    }

    /**
     * Releases the interpreter and GPU delegate after the delay helper's 1600 wait. If a detection
     * is running at that moment, nothing is released and the status stays as it was.
     */
    fun clear() {
        delay(1600){
            if(!detectInProgress) {
                setupStatus = DetectorSetupStatus.NotCalled
                delegate = null
                interpreter?.close()
                gpuDelegate?.close()
                gpuDelegate = null
                interpreter = null
            }
        }
    }

    /**
     * Refusals report code 1 when the detector is not set up, busy or switching. When the model
     * failed to load, the first refusal is code 0 and later ones are code 1. Detection then runs
     * synchronously, holding detectInProgress for the whole frame.
     */
    fun detectVideoBuffer(bitmap: Bitmap) {
        if(setupStatus != DetectorSetupStatus.Success || isSwitchingModel || detectInProgress) {
            zlPrint("setup not called yet, or detectInProgress or isSwitchingModel")
            delegate?.get()?.cannotDetect(tag, 1)
            return
        }
        if(!isTensorDataOK){
            if(!isSeriousErrorReported){
                isSeriousErrorReported = true
                delegate?.get()?.cannotDetect(tag, 0)
            }else delegate?.get()?.cannotDetect(tag, 1)
            return
        }
        detectInProgress = true
        inferenceTime = SystemClock.uptimeMillis()
        convertToInputSizeBitmap(bitmap)
        tensorImage.load(squareBitmap)
        interpreter?.run(imageProcessor.process(tensorImage).buffer, outputBuffer.buffer)
        val scaleX: Float
        val scaleY: Float
        val mI = max(bitmap.width, bitmap.height)
        // Converts box coordinates from fractions of the model's square input to fractions of the
        // frame. A 960 frame was drawn unscaled, so 1024/960 first rescales to the long side:
        // 540x960 gives scaleX = 1.0667 * 960/540, about 1.896, and scaleY about 1.0667. Otherwise
        // the long side filled the square, so only the short side is stretched: 720x1280 gives
        // scaleX about 1.778 and scaleY = 1.
        if(mI == 960){
            val factor: Float = (tensorInputSize.toFloat() / 960f)
            if (bitmap.width < bitmap.height){
                scaleX = factor * (bitmap.height.toFloat() / bitmap.width)
                scaleY = factor
            }else{
                scaleX = factor
                scaleY = factor * (bitmap.width.toFloat() / bitmap.height)
            }
        }else{
            if(bitmap.width < bitmap.height){
                scaleX = bitmap.height.toFloat() / bitmap.width
                scaleY = 1f
            }else{
                scaleY = bitmap.width.toFloat() / bitmap.height
                scaleX = 1f
            }
        }
        val bestBoxes = findBestBox(outputBuffer.floatArray, scaleX, scaleY)
        // The measured time covers drawing, inference and decoding, not just the interpreter call.
        inferenceTime = SystemClock.uptimeMillis() - inferenceTime
        val inferenceTime2 = inferenceTime
        if(!forCheckInference) {
            inferenceTimeArray.add(inferenceTime2)
            // Runs at most once per 16 frames, since the list is emptied inside; the average uses
            // integer division.
            while (inferenceTimeArray.size >= 16){
                var count = 0L
                for (t in inferenceTimeArray) count += t
                val avgSpeed = (count / inferenceTimeArray.size).toInt()
                zlPrint("avgSpeed inferenceTime: $avgSpeed, modelName: $modelName")
                if(!saveActualSpeedDone) saveAdrDVActualSpeed(avgSpeed, actualDetectorDevice.text)
                inferenceTimeArray = mutableListOf()
                changeAIModelIfNeed(avgSpeed)
                dvMind.updateActualSpeed(avgSpeed)
            }
        }
        // The inferenceTime passed here is this frame's elapsed time, not the average.
        delegate?.get()?.processDetection(tag, bestBoxes, bitmap.width, bitmap.height, inferenceTime)
        detectInProgress = false
    }

    companion object{
        const val MODEL_INPUT_SIZE = 1024
        const val MODEL_BETTER = "t199"
        const val MODEL_SMALLER = "t201"
        const val MODEL_FOR_TEST_SPEED = "t201"

        private const val CONFIDENCE_THRESHOLD = 0.76f
        private const val IOU_THRESHOLD_P = 0.85f
        private const val IOU_THRESHOLD_TIP = 0.95f
    }
}

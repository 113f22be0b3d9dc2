/*
 * Measures how fast a bundled test image is detected by two detectors, tag "1" requested on GPU
 * and tag "2" on CPU, and records the faster one. checkSpeed loads the bitmap and calls setup on
 * both detectors on a single worker thread. Each setupSuccess callback queues five detections, and
 * processDetection or cannotDetect add one time per result. When a tag has five times, the mean of
 * its two fastest goes into avgInferenceTimeDict, and once both tags are there the best result is
 * written to SharedPreferences and uploaded for the current LeanCloud user. clear then nulls both
 * detectors, so an instance runs only one measurement.
 */
package com.obvodor.dartsmind.dartsVision

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.DVAbilityCode
import com.obvodor.dartsmind.zlSupport.ZLDevice
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DVSpeedChecker: DetectorDelegate {
    private var singleExecutor: ExecutorService? = null
    /**
     * The name that gets saved comes from actualDetectorDevice, not from the DetectorDevice
     * requested here.
     */
    private var detectorGPU: Detector? = Detector(DetectorDevice.GPU, "1", true)
    private var detectorCPU: Detector? = Detector(DetectorDevice.CPU, "2", true)
    private var bitmapArray = mutableListOf<Bitmap>()
    private var inferenceTimeArray1 = mutableListOf<Long>()
    private var inferenceTimeArray2 = mutableListOf<Long>()
    /**
     * Keyed by detector tag; 100000 marks a failed setup; checkAvgInferenceTimeDict acts only once
     * both keys are present.
     */
    private var avgInferenceTimeDict = mutableMapOf<String, Int>()

    /**
     * Ties go to tag "1" because the comparison is strict; for example "1"=40 and "2"=35 picks the
     * CPU detector's actual device with minAvgTime 35.
     */
    private fun checkAvgInferenceTimeDict() {
        if (avgInferenceTimeDict.count() == 2) {
            var minAvgTime = avgInferenceTimeDict["1"]!!
            var bestDevice = detectorGPU!!.actualDetectorDevice.text
            if (avgInferenceTimeDict["2"]!! < minAvgTime) {
                minAvgTime = avgInferenceTimeDict["2"]!!
                bestDevice = detectorCPU!!.actualDetectorDevice.text
            }
            // Recording a pass lets later runs that are slower than inferenceThreshold still count
            // as passed.
            if (minAvgTime <= inferenceThreshold) {
                val editor = MyApp.sharedPref.edit()
                editor.putBoolean("checkInferenceAvgTime_isPassBefore", true)
                editor.apply()
            }else { // 如果此前曾通过，那么依然放水让他过
                val isPassBefore = MyApp.sharedPref.getBoolean("checkInferenceAvgTime_isPassBefore", false)
                val avgTimeBefore = MyApp.sharedPref.getInt("checkInferenceAvgTime_t79y8i768_float32", -1)
                // The -1 default for a missing older key falls outside 1..inferenceThreshold; on a
                // pass, minAvgTime is clamped to the threshold so the stored value reads as
                // passing.
                val isPass = isPassBefore || (avgTimeBefore in 1..inferenceThreshold)
                if (isPass) {
                    zlPrint("如果此前版本中曾通过检测，那么这个版本也让他通过吧。")
                    minAvgTime = inferenceThreshold
                }
            }
            // Overwrite when nothing is stored yet (-1), when this run is faster, or when the
            // winning device name changed.
            if (ZLDevice.checkInferenceTime == -1 || minAvgTime < ZLDevice.checkInferenceTime || ZLDevice.bestDetectorDevice.text != bestDevice) {
                zlPrint("dvSpeedChecker save new minAvgTime: "+minAvgTime)
                val editor = MyApp.sharedPref.edit()
                editor.putInt("checkInferenceAvgTime_t201", minAvgTime)
                editor.putString("bestDetectorDevice_t201", bestDevice)
                editor.apply()
            }
            // The upload happens whether or not the local values were rewritten; clear comes last
            // because it empties the dictionary read above.
            saveAdrDVTestSpeed(minAvgTime, bestDevice)
            clear()
        }
    }
    /**
     * A failure adds a 100000 entry so the count can still reach five; only the two smallest times
     * are averaged, so up to three failures leave the result unchanged.
     */
    override fun cannotDetect(tag: String, errorCode: Int) {
        if (tag == "1") {
            inferenceTimeArray1.add(100000)
            checkInferenceTimeArray1()
        }else {
            inferenceTimeArray2.add(100000)
            checkInferenceTimeArray2()
        }
    }

    /**
     * Acts only at exactly five entries, so a sixth callback does not recompute; for example
     * [60,42,45,80,50] sorts to [42,45,...] and gives (42+45)/2 = 43.5, truncated to 43.
     */
    private fun checkInferenceTimeArray1() {
        if (inferenceTimeArray1.count() == 5) {
            var avg = 0f
            val arr = inferenceTimeArray1.sorted()
            for (i in 0 until 2) {
                avg += arr[i]
            }
            val avgTime1 = (avg / 2).toInt()
            zlPrint("dvSpeedChecker avgTime1: $avgTime1, actualDevice->${detectorGPU!!.actualDetectorDevice.text}")
            avgInferenceTimeDict["1"] = avgTime1
            checkAvgInferenceTimeDict()
        }
    }

    /**
     * Same two-fastest-of-five rule as for tag "1", stored under key "2".
     */
    private fun checkInferenceTimeArray2() {
        if (inferenceTimeArray2.count() == 5) {

            var avg = 0f
            val arr = inferenceTimeArray2.sorted()

            for (i in 0 until 2) {
                avg += arr[i]
            }
            val avgTime2 = (avg / 2).toInt()
            zlPrint("dvSpeedChecker avgTime2: $avgTime2, actualDevice->${detectorCPU!!.actualDetectorDevice.text}")
            avgInferenceTimeDict["2"] = avgTime2
            checkAvgInferenceTimeDict()
        }
    }

    /**
     * Nulling the detectors makes a later checkSpeed return early and turns the ?. detection calls
     * into no-ops; shutdown lets an already running task finish.
     */
    private fun clear() {
        zlPrint("Clear dvSpeedChecker")
        detectorGPU?.clear()
        detectorCPU?.clear()
        detectorGPU = null
        detectorCPU = null
        bitmapArray.clear()
        inferenceTimeArray1.clear()
        inferenceTimeArray2.clear()
        avgInferenceTimeDict.clear()
        singleExecutor?.shutdown()
    }
    /**
     * Returns without loading when there is no app context or drawable, which leaves the list
     * empty; checkSpeed treats that as a failure.
     */
    private fun prepareBitmapsIfNeed() {
        if (bitmapArray.count() != 1) {
            val context = MyApp.appContext
            if (context == null) return
            val drawable = ContextCompat.getDrawable(context, R.drawable.check_inference) ?: return
            bitmapArray = mutableListOf(drawable.toBitmap())
        }
    }

    override fun setupSuccess(tag: String) {
        if (tag == "1") {
            startTestInferenceIfNeed1()
        }else {
            startTestInferenceIfNeed2()
        }
    }

    /**
     * The failed tag gets the sentinel as its average, so the other detector can still win.
     */
    override fun setupFailed(tag: String) {
        this.avgInferenceTimeDict[tag] = 100000
        checkAvgInferenceTimeDict()
    }

    override fun processDetection(
        tag: String,
        bBoxes: List<BBox>,
        bufferW: Int,
        bufferH: Int,
        inferenceTime: Long?
    ) {
        if (tag == "1") {
            // Throws if the detector reports a null time.
            inferenceTimeArray1.add(inferenceTime!!)
            checkInferenceTimeArray1()
        }else {
            inferenceTimeArray2.add(inferenceTime!!)
            checkInferenceTimeArray2()
        }
    }

    /**
     * The delegates are weak references, so something else has to keep this checker alive, such as
     * the top-level dvSpeedChecker, for callbacks to arrive.
     */
    fun checkSpeed() {
        detectorGPU?.delegate = WeakReference(this)
        detectorCPU?.delegate = WeakReference(this)
        if (ZLDevice.dvAbilityCode == DVAbilityCode.OSVersionTooLow) {
            clear()
            return
        }

        // Detectors are null after clear, so a second call does nothing.
        if (detectorGPU == null || detectorCPU == null) return
        singleExecutor = Executors.newSingleThreadExecutor()
        singleExecutor!!.submit {
            prepareBitmapsIfNeed()
            if (bitmapArray.isNotEmpty()) {
                detectorGPU!!.setup()
                detectorCPU!!.setup()
            }else {
                // Without the image no detector is set up; clear is scheduled through delay(1000)
                // instead.
                delay(1000) {
                    clear()
                }
            }
        }
    }
    /**
     * Does nothing without a logged-in user; the observer ignores every event, so a failed save
     * goes unnoticed.
     */
    private fun saveAdrDVTestSpeed(avgTime: Int, bestDevice: String) {
        val lcUser = LCUser.currentUser() ?: return
        lcUser.put("deviceModel", ZLDevice.modelName)
        lcUser.put("dvTestSpeed", avgTime)
        lcUser.put("dvTestDevice", bestDevice)
        val saveObserver = lcUser.saveInBackground()
        if (saveObserver != null) {
            saveObserver.subscribe(object : Observer<LCObject> {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onNext(t: LCObject) {}
                override fun onError(error: Throwable) {}
                override fun onComplete() {}
            })
        }
    }

    private fun startTestInferenceIfNeed1() {
        // A fresh list makes the count start from zero for this detector's five runs.
        inferenceTimeArray1 = mutableListOf()
        val times = 5
        for (i in 0 until times) {
            // Relies on bitmapArray holding the image, which checkSpeed ensures before calling
            // setup.
            detectorGPU?.detectVideoBuffer(bitmapArray[0])
        }
    }
    private fun startTestInferenceIfNeed2() {
        inferenceTimeArray2 = mutableListOf()
        val times = 5
        for (i in 0 until times) {
            detectorCPU?.detectVideoBuffer(bitmapArray[0])
        }
    }
}

/*
 * Benchmarks a GPU Detector against a CPU Detector by running each five times on one bundled
 * image. startCheck loads the image and sets up both detectors on a single background thread. Each
 * detector then calls back through DetectorDelegate: setupSuccess queues the five runs on the UI
 * thread, and every run's time, or 100000 on failure, is appended to the list matching its tag. A
 * setup failure records 100000 for that tag in avgInferenceTimeDict. If no image loads,
 * shouldPopBack is set instead.
 */
package com.obvodor.dartsmind.dartsVision

import android.graphics.Bitmap

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.MyApp

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CheckInferenceModel : ViewModel(),DetectorDelegate {

    /**
     * The tags route callbacks. Tag "1" feeds inferenceTimeArray1, and any other tag, here "2",
     * feeds inferenceTimeArray2.
     */
    val detectorGPU = Detector(DetectorDevice.GPU,"1",true)
    val detectorCPU = Detector(DetectorDevice.CPU,"2",true)
    private var singleExecutor: ExecutorService? = null
    private var bitmapArray = mutableListOf<Bitmap>()
    /**
     * The list is changed in place and then reassigned to itself, because setting the value is
     * what notifies observers.
     */
    val inferenceTimeArray1: MutableLiveData<MutableList<Long>> = MutableLiveData(mutableListOf())
    val inferenceTimeArray2: MutableLiveData<MutableList<Long>> = MutableLiveData(mutableListOf())
    val avgInferenceTimeDict:MutableLiveData<MutableMap<String, Int>> = MutableLiveData(mutableMapOf())
    private var isCheckStarted = false

    var shouldPopBack = MutableLiveData(false)

    fun startCheck() {
        // isCheckStarted is never reset, so later calls do nothing, even after onCleared.
        if  (isCheckStarted){
            return
        }
        isCheckStarted = true
        // The detectors hold this model only through weak references, so they do not keep it
        // reachable.
        detectorGPU.delegate = WeakReference(this)
        detectorCPU.delegate = WeakReference(this)
        singleExecutor = Executors.newSingleThreadExecutor()
        singleExecutor?.submit(Runnable {
            prepareBitmapsIfNeed()
            if (bitmapArray.isNotEmpty()) {
                detectorGPU.setup()
                detectorCPU.setup()
            } else {
                // No test image available: leave the screen after a short delay
                delay(1000L) {
                    shouldPopBack.value = true
                }
            }
        })
    }
    private fun prepareBitmapsIfNeed(){
        // The image loads unless exactly one bitmap is present. If appContext or the drawable is
        // null, the list stays empty and startCheck takes the pop-back branch.
        if(bitmapArray.size != 1){
            MyApp.appContext?.let {
                val drawable = ContextCompat.getDrawable(it,R.drawable.check_inference)
                drawable?.let {
                    bitmapArray = mutableListOf(it.toBitmap())
                }
            }
        }
    }
    private fun startTestInferenceIfNeed1() {
        inferenceTimeArray1.value = mutableListOf()
        // 0..4 is inclusive, so there are five runs, and each tag's list should reach five
        // entries.
        for (i in 0..4) {
            detectorGPU.detectVideoBuffer(
                bitmap = bitmapArray[0]

            )
        }
    }
    private fun startTestInferenceIfNeed2() {
        inferenceTimeArray2.value = mutableListOf()
        for (i in 0..4) {
            detectorCPU.detectVideoBuffer(
                bitmap = bitmapArray[0]
            )
        }
    }
    override fun processDetection(
        tag: String,
        bBoxes: List<BBox>,
        bufferW: Int,
        bufferH: Int,
        inferenceTime: Long?
    ) {
        if (tag == "1") {
            // The !! throws if a detector reports a null time.
            inferenceTimeArray1.value?.add(inferenceTime!!)
            inferenceTimeArray1.value = inferenceTimeArray1.value
        }else{
            inferenceTimeArray2.value?.add(inferenceTime!!)
            inferenceTimeArray2.value = inferenceTimeArray2.value
        }
    }

    override fun setupSuccess(tag: String) {
        MyApp.mainActivity?.runOnUiThread(Runnable {
            if (tag == "1") {
                startTestInferenceIfNeed1()
            }else{
                startTestInferenceIfNeed2()
            }
        })
    }

    override fun cannotDetect(tag: String, errorCode: Int) {
        if (tag == "1") {
            // 100000 stands in for a failed run, so the list still grows by one entry for each
            // run.
            inferenceTimeArray1.value?.add(100000)
            inferenceTimeArray1.value = inferenceTimeArray1.value
        }else{
            inferenceTimeArray2.value?.add(100000)
            inferenceTimeArray2.value = inferenceTimeArray2.value
        }
    }

    override fun setupFailed(tag: String) {
        var dict = avgInferenceTimeDict.value
        // The map starts out empty rather than null, so the !! holds unless the value is replaced
        // with null.
        dict!![tag] = 100000
        // Called on the setup thread, so the value is posted to the main thread.
        avgInferenceTimeDict.postValue(dict)
    }

    override fun onCleared() {
        super.onCleared()
        detectorGPU.clear()
        detectorCPU.clear()
        bitmapArray.clear()
        // shutdown lets a running task finish but accepts no new ones.
        singleExecutor?.shutdown()
    }

}

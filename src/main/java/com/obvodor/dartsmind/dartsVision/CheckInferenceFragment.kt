/*
 * Times the vision detector on this device and decides whether the device is compatible. The model
 * is asked to start the check, and two LiveData lists of five timings each are observed. Each list
 * is reduced to the mean of its two fastest runs and stored in the model's shared map under key
 * "1" or "2". Once both keys exist, the faster value is compared with inferenceThreshold and saved
 * to shared preferences with its device label. After 500 ms a pass broadcast and toast or an
 * incompatibility dialog follows, and shouldPopBack closes the fragment.
 */
package com.obvodor.dartsmind.dartsVision

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLFragment

class CheckInferenceFragment : ZLFragment() {

    private lateinit var mainLayout: ConstraintLayout
    private val model: CheckInferenceModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is built in code, not inflated, and keepScreenOn stops the display sleeping
        // during the timing runs.
        mainLayout = ConstraintLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
            keepScreenOn = true
            clipChildren = false
        }
        mainLayout.showSpinner(
            string = getString(R.string.verifyingCompatibility)
        )
        return mainLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The check starts before the observers below are attached; the results are only seen once
        // those observers receive the LiveData values.
        model.startCheck()

        // 这里挂接到生命周期所有者：viewLifecycleOwner
        model.inferenceTimeArray1.observe(viewLifecycleOwner) { onInferenceTime1Changed(it) }
        model.inferenceTimeArray2.observe(viewLifecycleOwner) { onInferenceTime2Changed(it) }
        model.avgInferenceTimeDict.observe(viewLifecycleOwner) { onAvgInferenceTimeDictChanged(it) }
        model.shouldPopBack.observe(viewLifecycleOwner) { onPopBackFlagChanged(it) }
    }

    /**
     * A no-op override: this fragment leaves the screen by setting shouldPopBack, not by this
     * method.
     */
    override fun popBackIfCan() = Unit

    private fun onInferenceTime1Changed(it: List<Long>?) {
        // A list of any size other than five is ignored. For example, [40, 32, 35, 50, 31] sorts
        // to 31 and 32 first, giving (31 + 32) / 2 = 31.5, which toInt truncates to 31.
        if ((it == null) || (it.size != 5)) return

        // average of the two fastest of five runs
        val avgTime1 = (it.sorted().run { get(0).toFloat() + get(1).toFloat() } / 2.0f).toInt()
        "CheckInferenceFragment avgTime1: $avgTime1".zlPrint()

        model.avgInferenceTimeDict.run {
            // This assumes the map was already created as mutable. Assigning the same map back to
            // value makes its observers run again.
            value!!["1"] = avgTime1
            value = value!!
        }
    }

    private fun onInferenceTime2Changed(it: List<Long>?) {
        if ((it == null) || (it.size != 5)) return

        // average of the two fastest of five runs
        val avgTime2 = (it.sorted().run { get(0).toFloat() + get(1).toFloat() } / 2.0f).toInt()
        "CheckInferenceFragment avgTime2: $avgTime2".zlPrint()

        model.avgInferenceTimeDict.run {
            value!!["2"] = avgTime2
            value = value!!
        }
    }

    private fun onAvgInferenceTimeDictChanged(it: Map<String, Int>?) {
        // The method waits until both "1" and "2" are present, so the decision runs once per
        // completed pair of timings.
        if ((it == null) || (it.size != 2)) return

        var bestAvgInferenceTime = model.avgInferenceTimeDict.value!!["1"]!!.toInt()
        var bestDeviceText = model.detectorGPU.actualDetectorDevice.text
        // The comparison is strict, so a tie keeps "1" and the detectorGPU label.
        if (model.avgInferenceTimeDict.value!!["2"]!!.toInt() < bestAvgInferenceTime) {
            bestAvgInferenceTime = model.avgInferenceTimeDict.value!!["2"]!!.toInt()
            bestDeviceText = model.detectorCPU.actualDetectorDevice.text
        }
        if (bestAvgInferenceTime <= inferenceThreshold) {
            MyApp.sharedPref.apply {
                edit {
                    // This stores the pass, so later checks that run slower still pass through the
                    // branch below.
                    putBoolean("checkInferenceAvgTime_isPassBefore", true)
                }
            }
        }
        else {
            // a device that passed before, or has a passing cached time, still passes
            var bestAvgInferenceTimeCache = -1
            val isPassBefore: Boolean
            with(MyApp.sharedPref) {
                isPassBefore = getBoolean("checkInferenceAvgTime_isPassBefore", false)
                bestAvgInferenceTimeCache = getInt("checkInferenceAvgTime_t79y8i768_float32", -1)
            }
            // The -1 default falls outside 1..inferenceThreshold, so a missing cached value never
            // counts as a pass.
            if (isPassBefore || (bestAvgInferenceTimeCache in (1..inferenceThreshold))) {
                "如果此前版本中曾通过检测，那么这个版本也让他通过吧。".zlPrint()
                // Clamping to the threshold makes the check at the delayed step treat this device
                // as passing.
                bestAvgInferenceTime = inferenceThreshold
            }
        }

        // The time and device label are saved whether or not the device passed.
        MyApp.sharedPref.apply {
            edit {
                putInt("checkInferenceAvgTime_t201", bestAvgInferenceTime)
                putString("bestDetectorDevice_t201", bestDeviceText)
            }
        }

        // The dialog text is built now, while the fragment can still resolve strings, and joined
        // with "|" into a single payload.
        val notCompatibleInfo = listOf(
            "${this.getString(R.string.dvNotCompatibleWithTheDevice)}\n\n${this.getString(R.string.cannotUseDartsVisionDescription)}",
            "",
            "0"
        ).stringArrayToString("|")
        delay(500) { ->  // showCheckInferenceResult
            if (this.context != null) {
                // This fires onPopBackFlagChanged, so the screen closes before the broadcast,
                // toast or dialog is issued.
                model.shouldPopBack.value = true
                if (bestAvgInferenceTime <= inferenceThreshold) {
                    IntentActionName.CheckInferencePassedBroadcast.sendBroadcast()
                    AppVars.toastInfoFlag.value = ToastInfo(
                        stringId = R.string.dvCompatibleWithTheDevice,
                        duration = ToastDuration.Long.duration,
                        color = ToastColor.Positive.color
                    )
                }
                else {
                    AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, notCompatibleInfo)
                }
            }
        }
    }

    private fun onPopBackFlagChanged(it: Boolean?) {
        // Null and false do nothing; only true pops the back stack.
        if (it != true) return

        if (this.context != null) {
            findNavController().popBackStack()
        }
    }

}

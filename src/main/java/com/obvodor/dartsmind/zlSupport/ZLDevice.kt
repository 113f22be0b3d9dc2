/*
 * Companion-only helper that reads device facts on demand from the application context: window
 * bounds, insets, cutouts and rounded corners, size class, hardware and permissions, a short
 * vibration, a persisted short id, and whether on-device detection can run. Most members are
 * computed getters, so each read reflects the current rotation and window. winBounds feeds
 * shortSide, longSide, isPadSize and displayRatio, and isPadSize in turn drives tag and
 * isPhoneInLandscapeMode. winInsetsH and winInsetsP start at zero, so the uiInset values rely only
 * on cutouts and corners until something assigns them.
 */
package com.obvodor.dartsmind.zlSupport

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.DisplayMetrics
import android.view.Display
import android.view.RoundedCorner
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.graphics.Insets
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.MyApp.Companion.appContext
import com.obvodor.dartsmind.dartsVision.DetectorDevice
import com.obvodor.dartsmind.dartsVision.inferenceThreshold
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class ZLDevice {
    companion object {
        // ---------- Special Settings ----------------
        const val deviceOS = "android"
        var isInvalidDevice = false
        /**
         * Recomputed on every read, so a window resize can switch the tag between Pad and Phone.
         */
        val tag get() = if (isPadSize) DeviceTag.Pad else DeviceTag.Phone

        /**
         * Built once per process on first access to modelName, because manufacturer and model do
         * not change.
         */
        private val modelNameLazy = lazy { "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}" }
        val modelName get () = modelNameLazy.value

        // ---------- /Special Settings ----------------

        val winDisplay get(): Display {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30+ the main activity's display is used when an activity exists;
                // otherwise the default display is used.
                MyApp.mainActivity?.display ?: windowManager.defaultDisplay
            } else {
                windowManager.defaultDisplay
            }
        }

        val winBounds get(): Rect {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowManager.currentWindowMetrics.bounds
            } else {
                // Before API 30 the real display metrics are used, which include system bar areas,
                // and the rectangle is anchored at the origin.
                run {
                    val metrics = DisplayMetrics()
                    winDisplay.getRealMetrics(metrics)
                    Rect(0,0,metrics.widthPixels, metrics.heightPixels)
                }
            }
        }

        @Suppress("DEPRECATION")
        var winInsetsH: Insets = Insets.of(0,0,0,0)
        @Suppress("DEPRECATION")
        var winInsetsP: Insets = Insets.of(0,0,0,0)
        /**
         * The value 1 is Configuration.ORIENTATION_PORTRAIT, so portrait reads winInsetsP and any
         * other value, including undefined, reads winInsetsH.
         */
        val winInsets get() = when (orientation) {
            1 -> winInsetsP
            else -> winInsetsH
        }

        val cutoutLeft get() = winDisplay.cutout?.safeInsetLeft ?: 0
        val cutoutRight get() = winDisplay.cutout?.safeInsetRight ?: 0
        /**
         * Each corner radius is 0 below API 31 or when the display reports no rounded corner at
         * that position.
         */
        private val rtl get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) winDisplay.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT)?.radius ?: 0 else 0
        private val rtr get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) winDisplay.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT)?.radius ?: 0 else 0
        private val rbr get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) winDisplay.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT)?.radius ?: 0 else 0

        @Suppress("DEPRECATION")
        @get:SuppressLint("NewApi")
        private val windowManager get() = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val orientation: Int get() = appContext.resources.configuration.orientation
        val shortSide get() = min(winBounds.width(), winBounds.height())
        val longSide get() = max(winBounds.width(), winBounds.height())

        // <----- Camera Access ----->
        @Suppress("DEPRECATION")
        val hasCamera get() = appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        val hasCameraPermission get() = ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val hasMicrophone get() = appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
        val hasAudioPermission get() = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

        val isPhoneInLandscapeMode get() = orientation == Configuration.ORIENTATION_LANDSCAPE && !isPadSize

        fun vibratePhone() {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            } else (appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
            vibrator.vibrate(VibrationEffect.createOneShot(6, -1))
        }

        /**
         * Captured once when the companion initializes, unlike the getters, which are re-read on
         * each access.
         */
        val density =  MyApp.appContext.resources.displayMetrics.density
        val isPadSize: Boolean get() {

            // Integer division truncates each side to whole inches. For example, 1080x2340 at 440
            // dpi gives 2 by 5, a diagonal of about 5.39, so the device is a phone; 1600x2560 at
            // 240 dpi gives 6 by 10, about 11.66, so it is a pad.
            val densityDpi = appContext.resources.configuration.densityDpi
            val screenDiagonalPxWidth: Int = winBounds.width()
            val screenDiagonalPxHeight: Int = winBounds.height()

            // 计算屏幕高度和宽度（以英寸为单位，取整）
            val heightInDp = screenDiagonalPxHeight / densityDpi
            val widthInDp = screenDiagonalPxWidth / densityDpi

            // 计算屏幕对角线长度（以英寸为单位）
            val screenDiagonalSize = sqrt(heightInDp * heightInDp.toDouble() + widthInDp * widthInDp)
            return screenDiagonalSize >= 7
        }

        /**
         * A missing key or any stored value under six characters is replaced by a fresh ShortUID
         * and written back, so later reads return the same id.
         */
        val zlUID get() = run {
            var uid = MyApp.sharedPref.getString("zlUID", "").toString()
            if (uid.length < 6) {
                uid = ShortUID.uidString()
                MyApp.sharedPref.edit { putString("zlUID", uid) }
            }
            uid
        }

        /**
         * Applies only outside portrait and takes the largest of the cutout, 88% of the top-left
         * radius, and the window inset. For example, cutout 0, radius 100 and inset 40 give 88.
         */
        val uiInsetL get(): Int {
            if (orientation == 1) return 0
            val padding = max(cutoutLeft, (rtl * 0.88f).toInt())
            return max(padding, ZLDevice.winInsets.left)
        }
        val uiInsetR get(): Int {
            if (orientation == 1) return 0
            val padding = max(cutoutRight, (rtr * 0.88f).toInt())
            return max(padding, ZLDevice.winInsets.right)
        }

        val uiInsetB get(): Int {
            // Only a portrait bottom inset that is positive but smaller than dotNavH is widened to
            // at least 80% of the bottom-right radius. For example, inset 20 with radius 60 gives
            // 48.
            return if (winInsets.bottom > 0 && winInsets.bottom < AppVars.dotNavH && orientation == 1) {
                max(winInsets.bottom, (rbr * 0.8f).toInt())
            } else winInsets.bottom
        }

        /**
         * A 1080x2340 screen at density 2.8 yields exactly 1. At 1080x2400 the 2.22 aspect ratio
         * multiplies the result by about 0.99.
         */
        val displayRatio get(): Float {
            val w = winBounds.width().toFloat()
            val h = winBounds.height().toFloat()
            val s1 = max(w, h)
            val s2 = min(w, h)
            // diagonal relative to a 1080 x 2340 reference screen, reduced when the aspect ratio exceeds 2.2:1
            return (sqrt(w * w + h * h) / sqrt(1080f * 1080 + 2340 * 2340) / (density / 2.8f)) * min(1f, 2.2f / (s1 / s2))
        }

        /**
         * The checks run in order: an invalid device first, then API 31, then the stored timing,
         * where -1 means no measurement has been saved yet.
         */
        val dvAbilityCode: DVAbilityCode get() {
            if (isInvalidDevice) return DVAbilityCode.InvalidDevice
            if (Build.VERSION.SDK_INT >= 31) {
                if (checkInferenceTime == -1) return DVAbilityCode.ShouldCheckInferenceTime
                else if (checkInferenceTime > inferenceThreshold) {
                    return DVAbilityCode.InferenceTooSlow
                } else return DVAbilityCode.OK
            } else {
                return DVAbilityCode.OSVersionTooLow
            }
        }

        val checkInferenceTime get() = MyApp.sharedPref.getInt("checkInferenceAvgTime_t201", -1)
        /**
         * Any stored value other than "CPU", including a missing key, selects GPU.
         */
        val bestDetectorDevice get(): DetectorDevice {
            return if (MyApp.sharedPref.getString("bestDetectorDevice_t201", "GPU") == "CPU") {
                DetectorDevice.CPU
            } else DetectorDevice.GPU
        }

    }
}

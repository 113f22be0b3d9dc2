package com.obvodor.dartsmind.zlSupport

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.leancloud.core.AppConfiguration
import cn.leancloud.core.LeanCloud
import cn.leancloud.network.NetworkingDetector
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.mainFont
import com.obvodor.dartsmind.appSupport.numFont
import com.obvodor.dartsmind.appSupport.sFS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import eightbitlab.com.blurview.BlurView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The application context under its older name; the same context as MyApp.appContext.
 */
object MyApplication {
    val appContext: Context?
        get() = MyApp.appContext
}

/**
 * Background colours of the toast banner; ZLToast draws a darker line under each.
 */
enum class ToastColor(val color: Int) {
    Positive(ZLColor.greenDeep),
    Neutral(ZLColor.grayDeep),
    Warn(ZLColor.yellowSoft),
    Dangerous(ZLColor.redSoft)
}

// region fonts

/**
 * mainFont (bold when asked) at sFS(textSize, maxRatio) sp, so the user's font scale applies.
 */
fun TextView.setMainFont(textSize: Number, maxRatio: Float = 0f, bold: Boolean = false) {
    typeface = if (bold) Typeface.create(mainFont, Typeface.BOLD) else mainFont
    this.textSize = sFS(textSize.toFloat(), maxRatio)
}

@JvmName("setMainFontOn")
fun setMainFont(textView: TextView, textSize: Number, maxRatio: Float = 0f, bold: Boolean = false) {
    textView.setMainFont(textSize, maxRatio, bold)
}

/**
 * numFont, the font of scores and other numbers, sized like setMainFont.
 */
fun TextView.setNumFont(textSize: Number, maxRatio: Float = 0f, bold: Boolean = false) {
    typeface = if (bold) Typeface.create(numFont, Typeface.BOLD) else numFont
    this.textSize = sFS(textSize.toFloat(), maxRatio)
}

@JvmName("setNumFontOn")
fun setNumFont(textView: TextView, textSize: Number, maxRatio: Float = 0f, bold: Boolean = false) {
    textView.setNumFont(textSize, maxRatio, bold)
}

/**
 * Only the size, in px (density × display ratio, capped at maxRatio when it is above 0), so the
 * user's font scale does not apply. The typeface is left as it is.
 */
fun TextView.setFixedFontSize(textSize: Number, maxRatio: Float = 0f) {
    val ratio = if (maxRatio > 0f) min(ZLDevice.displayRatio, maxRatio) else ZLDevice.displayRatio
    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat() * ZLDevice.density * ratio)
}

@JvmName("setFixedFontSizeOn")
fun setFixedFontSize(textView: TextView, textSize: Number, maxRatio: Float = 0f) {
    textView.setFixedFontSize(textSize, maxRatio)
}

// endregion

// region animation

/**
 * Animates alpha from its current value to 1, then runs end. A null view only runs end.
 */
fun View?.fadeInView(duration: Number = 300, end: () -> Unit = {}) {
    if (this == null) { end(); return }
    animate().alpha(1f).setDuration(duration.toLong()).withEndAction { end() }.start()
}

@JvmName("fadeInViewOf")
fun fadeInView(view: View?, duration: Number = 300, end: () -> Unit = {}) {
    view.fadeInView(duration, end)
}

/**
 * Animates alpha to 0, then runs end; the view stays in its parent.
 */
fun View?.fadeOutView(duration: Number = 300, end: () -> Unit = {}) {
    if (this == null) { end(); return }
    animate().alpha(0f).setDuration(duration.toLong()).withEndAction { end() }.start()
}

@JvmName("fadeOutViewOf")
fun fadeOutView(view: View?, duration: Number = 300, end: () -> Unit = {}) {
    view.fadeOutView(duration, end)
}

// endregion

/**
 * Blurs what root draws behind this view, tinted with overlayColor.
 */
fun BlurView.setBlurEffect(root: ViewGroup, overlayColor: Int = ZLColor.blackDeep.withAlpha(0.4f)) {
    setupWith(root)
        .setFrameClearDrawable(root.background)
        .setBlurRadius(20f)
        .setBlurAutoUpdate(true)
        .setOverlayColor(overlayColor)
}

@JvmName("setBlurEffectOn")
fun setBlurEffect(blurView: BlurView, root: ViewGroup, overlayColor: Int = ZLColor.blackDeep.withAlpha(0.4f)) {
    blurView.setBlurEffect(root, overlayColor)
}

// region text

/**
 * 0.456 gives "46%" with no decimals and "45.6%" with one.
 */
fun Double.percentageString(decimal: Int = 0): String {
    val df = DecimalFormat(if (decimal > 0) "0." + "0".repeat(decimal) else "0")
    df.roundingMode = RoundingMode.HALF_UP
    return df.format(this * 100) + "%"
}

/**
 * A null value gives "-".
 */
@JvmName("percentageStringOf")
fun percentageString(value: Double?, decimal: Int = 0): String {
    return value?.percentageString(decimal) ?: "-"
}

/**
 * Date and time separated by ", ", e.g. "2024.03.05, 18:42:07".
 */
fun dateStringFromDate(date: Date): String {
    return SimpleDateFormat("yyyy.MM.dd, HH:mm:ss", Locale.getDefault()).format(date)
}

/**
 * "m:ss" below an hour, "h:mm:ss" from an hour on; null for a negative time.
 */
fun secondsToTimeString(seconds: Int): String? {
    if (seconds < 0) return null
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
    else String.format(Locale.ROOT, "%d:%02d", m, s)
}

/**
 * Colours every occurrence of highlightedText in the current text.
 */
fun TextView.setHighLightedText(highlightedText: String, color: Int) {
    val content = text.toString()
    if (highlightedText.isEmpty()) return
    val spannable = SpannableString(content)
    var start = content.indexOf(highlightedText, ignoreCase = true)
    while (start >= 0) {
        spannable.setSpan(ForegroundColorSpan(color), start, start + highlightedText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = content.indexOf(highlightedText, start + highlightedText.length, ignoreCase = true)
    }
    setText(spannable, TextView.BufferType.SPANNABLE)
}

/**
 * Reads a number in the user's locale ("1,5" in German), else in the plain "1.5" form;
 * null when the whole text is not a number.
 */
fun String.parseLocalizedDouble(): Double? {
    val s = trim()
    if (s.isEmpty()) return null
    val position = ParsePosition(0)
    val number = NumberFormat.getInstance(Locale.getDefault()).apply { isGroupingUsed = false }.parse(s, position)
    if (number != null && position.index == s.length) return number.toDouble()
    return s.toDoubleOrNull()
}

@JvmName("parseLocalizedDoubleOf")
fun parseLocalizedDouble(string: String): Double? = string.parseLocalizedDouble()

fun String.parseLocalizedInt(): Int? {
    val s = trim()
    return s.toIntOrNull() ?: s.parseLocalizedDouble()?.toInt()
}

@JvmName("parseLocalizedIntOf")
fun parseLocalizedInt(string: String): Int? = string.parseLocalizedInt()

/**
 * Dotted versions compared part by part as numbers; a missing part counts as 0, so "4.2" equals
 * "4.2.0".
 */
fun isVersionEqualOrNewerThan(version: String, baseVersion: String): Boolean {
    val a = version.trim().split(".").map { it.toIntOrNull() ?: 0 }
    val b = baseVersion.trim().split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until max(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return true
}

// endregion

// region bundle, intent, media

/**
 * getSerializable by class on API 33 and later, the older call before.
 */
fun <T : Serializable> Bundle?.getMySerializable(key: String, clazz: Class<T>): T? {
    if (this == null) return null
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        clazz.cast(getSerializable(key))
    }
}

@JvmName("getMySerializableOf")
fun <T : Serializable> getMySerializable(bundle: Bundle?, key: String, clazz: Class<T>): T? {
    return bundle.getMySerializable(key, clazz)
}

/**
 * True when some installed activity can handle this intent.
 */
fun Intent.isIntentAvailable(): Boolean {
    return MyApp.appContext.packageManager.queryIntentActivities(this, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
}

/**
 * Saves the bitmap as a JPEG in the shared Pictures folder.
 */
fun saveMediaToStorage(context: Context, bitmap: Bitmap) {
    val fileName = "dartsmind_${System.currentTimeMillis()}.jpg"
    val outputStream: OutputStream? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?.let { context.contentResolver.openOutputStream(it) }
    } else {
        @Suppress("DEPRECATION")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        FileOutputStream(File(dir, fileName))
    }
    outputStream?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
}

/**
 * Decodes the picked image at the smallest power-of-two reduction that keeps both sides at least
 * 1024 px; null when it cannot be read.
 */
fun loadOptimizedBitmap(context: Context, uri: Uri): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    var sampleSize = 1
    while (min(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= 1024) sampleSize *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
    return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
}

// endregion

// region geometry

fun dist(p1: PointF, p2: PointF): Float {
    val dx = p1.x - p2.x
    val dy = p1.y - p2.y
    return sqrt(dx * dx + dy * dy)
}

/**
 * This point, given in fromView's coordinates, in toView's coordinates (both views on screen).
 */
fun Point.convertPoint(fromView: View, toView: View): Point {
    val from = IntArray(2)
    val to = IntArray(2)
    fromView.getLocationOnScreen(from)
    toView.getLocationOnScreen(to)
    return Point(x + from[0] - to[0], y + from[1] - to[1])
}

// endregion

// region permissions and device

/**
 * Asks, through the permission dialogs, for whichever of camera and microphone is not granted
 * yet; a device without a microphone is asked for the camera only.
 */
fun checkCameraMicrophonePermission() {
    val needCamera = !ZLDevice.hasCameraPermission
    val needAudio = ZLDevice.hasMicrophone && !ZLDevice.hasAudioPermission
    AppVars.permissionUIFlagInfo.value = when {
        needCamera && needAudio -> UIFlagInfo(UIFlag.AskCameraMicrophonePermissionDialog)
        needCamera -> UIFlagInfo(UIFlag.AskCameraPermissionDialog)
        needAudio -> UIFlagInfo(UIFlag.AskAudioRecordPermissionDialog)
        else -> return
    }
}

/**
 * A ChromeOS device running Android apps.
 */
fun isChromebook(): Boolean {
    val pm = MyApp.appContext.packageManager
    return pm.hasSystemFeature("org.chromium.arc") || pm.hasSystemFeature("org.chromium.arc.device_management")
}

/**
 * The preferred ABI is an Intel one (emulators and PC Android builds).
 */
fun isX86(): Boolean {
    val abi = Build.SUPPORTED_ABIS.firstOrNull() ?: return false
    return abi.startsWith("x86")
}

/**
 * An emulator or a generic image rather than a real phone or tablet.
 */
fun isBadDevice(): Boolean {
    return Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.FINGERPRINT.contains("emulator")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.HARDWARE == "goldfish"
            || Build.HARDWARE == "ranchu"
            || Build.PRODUCT.startsWith("sdk")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
}

// endregion

/**
 * Points the LeanCloud client at the server named in the string resources, keeps its files in the
 * app's own folders and delivers its results on the main thread.
 */
fun initLeanCloud() {
    val app = MyApp.appContext
    val base = app.filesDir.absolutePath + "/leancloud/"
    AppConfiguration.configCacheSettings(
        base + "persistFiles/", base + "data/", app.cacheDir.absolutePath + "/leancloud/file/",
        base + "PaasKeyValueCache", base + "command/", base + "stats/",
        AppConfiguration.getDefaultSetting()
    )
    AppConfiguration.setApplicationPackageName(app.packageName)
    AppConfiguration.config(true) { AndroidSchedulers.mainThread() }
    // Online as the device's connectivity says (the Android SDK's detector), so saveEventually
    // sends at once while online and its timer sends the kept requests later.
    AppConfiguration.setGlobalNetworkingDetector(object : NetworkingDetector {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        override fun isConnected() = connectivity.activeNetworkInfo?.isConnected == true
        override fun getNetworkType() = when {
            !isConnected() -> NetworkingDetector.NetworkType.None
            connectivity.activeNetworkInfo?.type == android.net.ConnectivityManager.TYPE_WIFI -> NetworkingDetector.NetworkType.WIFI
            else -> NetworkingDetector.NetworkType.Mobile
        }
    })
    LeanCloud.initialize(
        app.getString(R.string.leancloud_app_id),
        app.getString(R.string.leancloud_app_key),
        app.getString(R.string.leancloud_server_url)
    )
}

/*
 * A Zoom SDK video view that subscribes itself to one user's video canvas at a time.
 * tryToRenderVideo first unsubscribes any previous user. It then subscribes to the new user's
 * canvas at 720p pan-and-scan and reports the result through optional callbacks. Both subscribe
 * and unsubscribe change the tracked user only when the SDK returns 0.
 */
package com.obvodor.dartsmind.zoomVideo

import android.content.Context
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ZLColor
import us.zoom.sdk.ZoomVideoSDKUser
import us.zoom.sdk.ZoomVideoSDKVideoAspect
import us.zoom.sdk.ZoomVideoSDKVideoResolution
import us.zoom.sdk.ZoomVideoSDKVideoView

class ZoomVideoView(context: Context) : ZoomVideoSDKVideoView(context) {
    /**
     * Set only after a successful subscribe and cleared only after a successful unsubscribe, so it
     * names the user this view is attached to.
     */
    var currentVideoUser: ZoomVideoSDKUser? = null
    /**
     * True from the start of a render attempt until it fails; after a success it stays true until
     * an unsubscribe succeeds.
     */
    var isRendering = false

    init {
        setBackgroundColor(ZLColor.blackDeep)
    }

    fun stopRenderVideo() {
        currentVideoUser?.videoCanvas?.let { canvas ->
            val renderResult = canvas.unSubscribe(this)

            // On a nonzero result both fields keep their values, so a later call retries
            // unsubscribing the same user.
            if (renderResult == 0) {
                zlPrint("stopRenderVideo 成功")
                currentVideoUser = null
                isRendering = false
            } else {
                zlPrint("stopRenderVideo 失败, renderResult: $renderResult")
            }
        } ?: run {
            zlPrint("observerInfo为空，stopRenderVideo 无需操作")
        }
    }

    fun tryToRenderVideo(
        videoUser: ZoomVideoSDKUser,
        successFunc: () -> Unit = {},
        failedFunc: () -> Unit = {}
    ) {
        // If this unsubscribe fails, the new subscribe still goes ahead.
        stopRenderVideo()

        // Set before subscribing; each failure path below resets it.
        isRendering = true

        videoUser.videoCanvas?.let { canvas ->
            zlPrint("tryToRenderVideo for: ${videoUser.userName}")
            val renderResult = canvas.subscribe(
                this,
                ZoomVideoSDKVideoAspect.ZoomVideoSDKVideoAspect_PanAndScan,
                ZoomVideoSDKVideoResolution.VideoResolution_720P
            )

            if (renderResult == 0) {
                zlPrint("tryToRenderVideo 成功")
                // Stored before successFunc runs, so the callback already sees the new user.
                currentVideoUser = videoUser
                successFunc()
            } else {
                zlPrint("tryToRenderVideo 失败, renderResult: $renderResult")
                isRendering = false
                failedFunc()
            }
        } ?: run {
            zlPrint("tryToRenderVideo 失败, 无videoCanvas")
            isRendering = false
            failedFunc()
        }
    }
}

/*
 * Hosts one Agora remote stream through a single VideoCanvas in hidden render mode, which fills
 * the view and crops the overflow. Each render adds a new full-size TextureView, binds it and the
 * uid to the canvas, and passes the canvas to rtcEngine.setupRemoteVideo. Stopping removes the
 * views and resubmits the canvas without a view. A uid change switches streams at once; a repeated
 * uid is debounced by 300 ms through renderTaskCode.
 */
package com.obvodor.dartsmind.agoraVideo

import android.content.Context
import android.view.TextureView
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor

import io.agora.rtc2.Constants
import io.agora.rtc2.video.VideoCanvas

class AgoraRenderView : ConstraintLayout {

    constructor(context: Context): super(context) {
        setBackgroundColor(ZLColor.blackDeep)
        canvas.view = null
        canvas.renderMode = VideoCanvas.RENDER_MODE_HIDDEN
    }


    /**
     * Data
     */
    private val canvas = VideoCanvas(null)
    /**
     * Code of the latest same-uid re-render request; only the delayed callback whose code still
     * matches re-renders.
     */
    private var renderTaskCode: String = ""



//    Task Dispatch
    private fun renderVideo(renderView: AgoraRenderView, uid: Int) {
        val textureView = TextureView(renderView.context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }
        renderView.addView(textureView)
        renderView.canvas.let { canvas ->
            canvas.view = textureView
            canvas.uid = uid
            if (agoraManager.rtcEngine!!.setupRemoteVideo(renderView.canvas) == Constants.ERR_OK) {
                zlPrint("tryToRenderVideo 成功, uid: $uid")
            }else{
                zlPrint("tryToRenderVideo 失败")
            }
        }
    }


    private fun tryToRenderVideoDone(renderView: AgoraRenderView, renderTaskCode: String, uid: Int) {
        if (renderView.renderTaskCode == renderTaskCode) {
            renderView.stopRenderVideo()
            renderVideo(renderView, uid)
        }
    }



    /**
     * Public Methods
     */

    fun hideCanvasView() {
        // Views are only hidden, so canvas.view stays set and a later stopRenderVideo still
        // unbinds it.
        this.children.forEach {
            it.visibility = View.INVISIBLE
        }
    }


    fun stopRenderVideo() {
        // A null canvas.view means nothing is bound, so no engine call is made.
        canvas.view?.let {
            this.removeAllViews()
            canvas.view = null
            if (agoraManager.rtcEngine!!.setupRemoteVideo(canvas) == Constants.ERR_OK) {
                zlPrint("stopRenderVideo 成功")
            }else {
                zlPrint("stopRenderVideo 失败")
            }
        } ?: zlPrint("uid为空，stopRenderVideo 无需操作")
    }


    fun tryToRenderVideo(uid: Int) {
        // A uid of 0 is ignored.
        if (uid == 0) return
        if (uid != canvas.uid) {
            stopRenderVideo()
            renderVideo(this, uid)
            return
        }

        // Same uid again: re-render after a short delay, unless another request comes in first
        val taskCode = ShortUID.uidString()
        this.renderTaskCode = taskCode
        delay(300) { tryToRenderVideoDone(this, taskCode, uid) }
    }
}

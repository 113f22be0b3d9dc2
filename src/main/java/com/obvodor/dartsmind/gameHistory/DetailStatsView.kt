/*
 * Shows one leg's statistics table in a RecyclerView nested inside a container layout. The table
 * is built first from the leg object passed in, then rebuilt once a fuller copy of that leg
 * arrives from a LeanCloud query. The same view can delete the leg through a cloud function and
 * broadcast the outcome. It can export the whole table as a bitmap by briefly stretching both
 * views to the table's full height. It can also hand out and restore the list's scroll state,
 * keyed by leg id, and it recomputes its bottom padding from window insets at construction and on
 * every inset dispatch.
 */
package com.obvodor.dartsmind.gameHistory

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCCloud
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.restoreStateSafe
import com.obvodor.dartsmind.zlSupport.saveMediaToStorage

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.math.max

class DetailStatsView(
  context: Context,
  var legInfo: LCObject,
  canLocateSourceLeg: Boolean,
): ConstraintLayout(context), DetailStatsViewProtocol {

  /**
   * This initializer must run before recyclerView's, because that one adds the list into
   * tableContainer; the property order keeps that true.
   */
  private val tableContainer = ConstraintLayout(context).apply {
    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    id = generateViewId()
    this@DetailStatsView.addView(this)
  }

  private val recyclerView = RecyclerView(context).apply {
    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    id = generateViewId()
    layoutManager = ZLLinearLayoutManager(context)
    clipToPadding = false
    itemAnimator = null
    tableContainer.addView(this)
  }

  /**
   * Taken from legInfo once, at construction; it is not updated when getFullLegInfo later replaces
   * legInfo.
   */
  override var sourceLegId: String = legInfo.objectId

  init {
    // The adapter starts from the object handed in, so the table shows something before the fetch
    // below returns.
    recyclerView.adapter = GameHistoryDetailAdapter(
      context, legInfo, legInfo, StatsType.LegStats,
      canLocateSourceLeg, false
    )
    getFullLegInfo()
    updateViewInsets()
  }

  private fun getFullLegInfo() {
    LCQuery<LCObject>(legInfo.className).apply {
      // Uses a cached copy of the leg when one exists and goes to the network only otherwise.
      cachePolicy = LCQuery.CachePolicy.CACHE_ELSE_NETWORK
    }
      .getInBackground(legInfo.objectId).subscribe(object : Observer<LCObject> {
        override fun onSubscribe(disposable: Disposable) {}

        override fun onNext(leg: LCObject) {
          // The fetched object replaces legInfo, so later deletes, broadcasts and UI states use
          // the fetched copy.
          legInfo = leg
          (recyclerView.adapter as? GameHistoryDetailAdapter)?.let {
            it.updateTable(legInfo, StatsType.LegStats)
          }
        }

        override fun onError(throwable: Throwable) {
          // On failure only a log line is written, and the table keeps the data it was first built
          // from.
          println("detail view getFullLegInfo时失败了: ${throwable.message}")
        }

        override fun onComplete() {
        }
      })
  }

  /**
   * A result of 0 means there is no adapter, and saveImage treats that as a failed save.
   */
  private fun getTableWholeHeight(): Int {
    return if (recyclerView.adapter != null) {
      (recyclerView.adapter as GameHistoryDetailAdapter).getTableWholeHeight()
    }else {
      0
    }
  }

  /**
   * Listeners receive the game name derived from the leg's class and a one-element id array, so
   * they can drop this leg; a positive toast follows.
   */
  private fun legDeletedSuccessfully() {

    // Leg deleted successfully
    sendBroadcast(IntentActionName.LegsAreDeletedBroadcast, Bundle().apply {
      putString("gameName", GameName.getGameName(legInfo.className).value)
      putStringArray("legIds", arrayOf(legInfo.objectId))
    })

    AppVars.toastInfoFlag.value = ToastInfo(
      R.string.legDeletedSuccessfully,
      null,
      ToastDuration.Normal.duration,
      ToastColor.Positive.color
    )
  }



  private fun saveImage() {
    if (getTableWholeHeight() == 0) {
      AppVars.toastInfoFlag.value = ToastInfo(
        R.string.failedToSaveImage,
        null,
        ToastDuration.Normal.duration
      )
      return
    }

    showSpinner()

    val tmpTopPadding = dpToPxS(120)

    // With H as the table height and P as dpToPxS(120), both views become H + P tall, so the list
    // lays out every row instead of just the visible ones.
    tableContainer.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, getTableWholeHeight() + tmpTopPadding)
    recyclerView.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, getTableWholeHeight() + tmpTopPadding)

    // The !! relies on the zero-height check above, which already returned when there was no
    // adapter.
    recyclerView.scrollToPosition(recyclerView.adapter!!.itemCount - 1)

    // The 100 ms wait lets the new layout params take effect before the container is drawn.
    delay(100) {
      val bm = Bitmap.createBitmap(measuredWidth, getTableWholeHeight() + tmpTopPadding, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bm)
      tableContainer.draw(canvas)


      val extraMarginY = dpToPxS(12) + getTableWholeHeight()
      // Suppose dpToPxS(12) returns 36, dpToPxS(120) returns 360 and H is 1000. Then bm is 1360
      // tall and bm2 is 1072 tall, so drawing bm at the origin cuts off its lower part, and
      // graySoft fills any pixels bm leaves transparent.
      val bm2 = Bitmap.createBitmap(measuredWidth, dpToPxS(12) + extraMarginY, Bitmap.Config.ARGB_8888)
      val canvas2 = Canvas(bm2)
      canvas2.drawColor(ZLColor.graySoft)
      canvas2.drawBitmap(bm, 0f, 0f , null)


      saveMediaToStorage(context, bm2)


      // Both views go back to MATCH_PARENT after the save, so the stretched layout only lasts for
      // the capture.
      tableContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
      recyclerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

      removeSpinner()
    }
  }

  private fun updateViewInsets() {
    // Either branch uses dpToPxS(12) on three sides; only the bottom padding depends on which
    // branch is taken.
    if (ZLDevice.winInsets.bottom >= AppVars.dotNavH) {
      // 该手机的dotNavH不够
      recyclerView.setPadding(dpToPxS(12), dpToPxS(12), dpToPxS(12), dpToPxS(12))
    }else {
      // The bottom padding is whichever is larger, dpToPxS(12) or uiInsetB.
      recyclerView.setPadding(dpToPxS(12), dpToPxS(12), dpToPxS(12), max(dpToPxS(12), ZLDevice.uiInsetB))
    }
  }

  /**
   * Nothing happens when there is no current user or that user has no objectId.
   */
  fun deleteLeg() {

    // delete this leg
    LCUser.currentUser()?.objectId?.let { lcuserId ->
      LCCloud.callFunctionInBackground<Any>("deleteLegByUser", mapOf(
        "userId" to lcuserId,
        "legId" to legInfo.objectId,
        "className" to legInfo.className
      )).subscribe(object : Observer<Any> {
        override fun onSubscribe(disposable: Disposable) {
        }

        override fun onNext(t: Any) {
          // 成功
          sendBroadcast(IntentActionName.DeleteLegTaskDoneBroadcast)
          legDeletedSuccessfully()
        }

        override fun onError(error: Throwable) {
          // The done broadcast goes out on failure as well as on success, so listeners always
          // learn that the task ended.
          sendBroadcast(IntentActionName.DeleteLegTaskDoneBroadcast)
          if (error.message == "104") {
            // 特殊处理，表示已经删除完成
            legDeletedSuccessfully()
            return
          }else {
            AppVars.toastInfoFlag.value = ToastInfo(
              R.string.failedToDeleteThisLeg,
              null,
              ToastDuration.Normal.duration
            )
          }
        }

        override fun onComplete() {
        }

      })
    }
  }

  override fun getUIState(): DetailStatsViewUIState {
    // segIndex is always null here; parcelable is the layout manager's saved state, or null when
    // there is no layout manager.
    return DetailStatsViewUIState(
      legId = legInfo.objectId,
      segIndex = null,
      parcelable = recyclerView.layoutManager?.onSaveInstanceState()
    )
  }

  override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
    // Padding is recomputed before the insets are passed on to the superclass.
    updateViewInsets()
    return super.onApplyWindowInsets(insets)
  }

  override fun restoreUI(uiState: DetailStatsViewUIState) {
    // A state saved for another leg, or one with no saved list state, is ignored.
    if (uiState.legId == legInfo.objectId && uiState.parcelable != null) {
      // 只有是相同的leg才会更新
      alpha = 0F
      // The view stays invisible for 320 ms; the saved scroll state is applied after that wait,
      // and then the view fades back in.
      delay(320) {
        recyclerView.restoreStateSafe(uiState.parcelable)
        fadeInView()
      }
    }
  }

  override fun tryToSaveImage() {
    // On API 33 and above the image is saved without checking WRITE_EXTERNAL_STORAGE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      saveImage()
    }else {
      if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        saveImage()
      } else {
        // This cast requires the view's context to be an Activity; any other context throws here.
        val shouldShowRationale =
          ActivityCompat.shouldShowRequestPermissionRationale(
            context as Activity,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
          )
        // When permission is missing, this call only shows the rationale dialog flag or launches
        // the request, and it does not save the image.
        if (shouldShowRationale) {
          AppVars.permissionUIFlagInfo.value = UIFlagInfo(UIFlag.AskWriteMediaPermissionDialog)
        } else {
          MyApp.mainActivity?.permissionLauncher?.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
      }
    }
  }
}

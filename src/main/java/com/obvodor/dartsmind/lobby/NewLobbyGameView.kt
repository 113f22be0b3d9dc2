/*
 * A floating card that announces a lobby game waiting for players, lets the user join it, and can
 * be flung away with a drag. The init block builds a header text, a RoomCard and a corner close
 * button, centers the card at stickyX, and then hands the data to updateUI. updateUI fills the
 * card and fetches the avatar, x01ppd and trust info. Joining takes two cloud calls:
 * joinGameTapped runs checkIfExistMyLobbyGame, and joinLobbyGame then runs JoinLobbyGame and
 * broadcasts the result. The drag handling shares touchFlag, the timer-driven timeStamp and the
 * lock in panDirection, and every dismissal path goes through
 * lobbyManager.removeNewGameView(false).
 */
package com.obvodor.dartsmind.lobby

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.leancloud.LCCloud
import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.downloadAvatar_smallAmount
import com.obvodor.dartsmind.appSupport.downloadX01ppdInfo_smallAmount
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

@SuppressLint("ViewConstructor")
class NewLobbyGameView(context: Context, var cellData: LobbyCellData) : ConstraintLayout(context) {
  internal val roomCard: RoomCard = RoomCard(context)
  private val closeButton: ZLButton = ZLButton(context)

  init {
    // viewWidth is a getter, so it is recomputed here from the current device size even though it
    // is declared later in the class.
    layoutParams = LayoutParams(viewWidth, dpToPxS(124, navRatio))
    // Turning off clipping lets the close button, which is placed at a negative offset, draw
    // outside this view's bounds.
    clipChildren = false
    clipToOutline = false
    background = GradientDrawable().apply {
      cornerRadius = dpToPxS(6, navRatio).toFloat()
      setColor(ZLColor.coffeeSoft.lighter())
    }
    // Only x is set at creation, from stickyX. stickyY is applied only by the snap-back animation
    // after a drag.
    x = stickyX
    elevation = dpToPxS(10, navRatio).toFloat()
    outlineAmbientShadowColor = 0xff000000.toInt().withAlpha(0.9f)
    outlineSpotShadowColor = 0xff000000.toInt().withAlpha(0.9f)

    // The header text is 35dp tall and pinned to the top, left and right of the parent.
    TextView(context).apply {
      layoutParams = LayoutParams(-1, dpToPxS(35, navRatio))
      id = View.generateViewId()
      setTextColor(ZLColor.blackSoft)
      setMainFont(16f, navRatio)
      gravity = Gravity.CENTER
      text = context.getString(R.string.thisGameIsWaitingForPlayers)
      this@NewLobbyGameView.addView(this)
    }.also { textView ->
      roomCard.apply {
        layoutParams = LayoutParams(-1, RoomCard.viewH)
        id = View.generateViewId()
        clipChildren = false
        clipToOutline = false
        // Tapping the card's right button starts the two-step join flow.
        rightButton.setOnClickListener { joinGameTapped() }
        this@NewLobbyGameView.addView(this)
      }.also { roomCard ->
        ConstraintSet().apply {
          // Cloning first carries over the layout params of the children that were just added, and
          // the connections below are added on top of them.
          clone(this@NewLobbyGameView)
          connect(textView.id,
                  ConstraintSet.TOP,
                  ConstraintSet.PARENT_ID,
                  ConstraintSet.TOP)
          connect(textView.id,
                  ConstraintSet.LEFT,
                  ConstraintSet.PARENT_ID,
                  ConstraintSet.LEFT)
          connect(textView.id,
                  ConstraintSet.RIGHT,
                  ConstraintSet.PARENT_ID,
                  ConstraintSet.RIGHT)
          // The room card starts 34dp from the top, directly under the header text, and is inset
          // 8dp on each side.
          connect(roomCard.id,
                  ConstraintSet.TOP,
                  ConstraintSet.PARENT_ID,
                  ConstraintSet.TOP,
                  dpToPxS(34, navRatio))
          connect(roomCard.id,
                  ConstraintSet.LEFT,
                  ConstraintSet.PARENT_ID,
                  ConstraintSet.LEFT,
                  dpToPxS(8, navRatio))
          connect(roomCard.id,
                  ConstraintSet.RIGHT,
                  ConstraintSet.PARENT_ID,
                  ConstraintSet.RIGHT,
                  dpToPxS(8, navRatio))
          applyTo(this@NewLobbyGameView)
        }
      }
    }

    closeButton.apply {
      layoutParams = LayoutParams(dpToPxS(30, navRatio),
                                  dpToPxS(30, navRatio))
      id = View.generateViewId()
      // A negative offset of 9dp moves the 30dp button past the top-left corner, so it overhangs
      // the card.
      x = -dpToPxS(9, navRatio).toFloat()
      y = -dpToPxS(9, navRatio).toFloat()
      bgColor = ZLColor.coffeeDeep
      rippleColor = ZLColor.grayRipple_deep
      radius = dpToPxS(30, navRatio) * 0.5f
      addIcon(R.drawable.ic_cross,
              ButtonIconPosition.Center,
              dpToPxS(20, navRatio))
      setOnClickListener { lobbyManager.removeNewGameView(false) }
      this@NewLobbyGameView.addView(this)
    }

    // The init block fills the card from the data passed to the constructor through the same path
    // that later refreshes use.
    updateUI(cellData)
  }

  private fun joinGameTapped() {
    // With no logged-in user this returns before the spinner is shown, so the button stays
    // enabled.
    val myUid = LCUser.currentUser()?.objectId ?: return

    roomCard.rightButton.apply {
      showSpinner(null,
                  ZLColor.coffeeSoft.darker(),
                  ZLColor.coffeeSoft)
      // Disabling the button blocks repeat taps while the check is running. Only the generic
      // failure paths remove the spinner again.
      isEnabled = false
    }

    LCCloud.callFunctionInBackground<Any>(
      "checkIfExistMyLobbyGame",
      mapOf("userId" to myUid)
    ).subscribe(object : Observer<Any> {
      override fun onSubscribe(disposable: Disposable) {}

      override fun onNext(t: Any) {
        // A result that is not a String is ignored, and the spinner stays on the disabled button.
        val s = t as? String ?: return
        lobbyManager.removeNewGameView(false)

        // The returned string is parsed as a lobby key. If its zlUID matches this device, the user
        // must confirm, because the dialog warns that their created game is deleted on joining.
        // Any other zlUID produces a reminder that cannot be dismissed by cancelling.
        if (ZLDevice.zlUID == LobbyRedisKeyInfo(s).zlUID) {
          // join game
          val dialog = AppDialogCreator.normalAlertDialog(
            context,
            listOf(context.getString(R.string.btn_cancel),
                   context.getString(R.string.join)),
            context.getString(R.string.createdGameWillBeDeletedIfJoin),
            destructiveIndex = 1
          ) { index ->
            if (index == 1) joinLobbyGame(cellData.redisKey)
          }
          MyApp.mainActivity?.showDialog(dialog, "-")

        } else {
          val dialog = AppDialogCreator.simpleAlertDialog(
            context,
            context.getString(R.string.cannotJoinReminder)
          )
          dialog.setCancelable(false)
          MyApp.mainActivity?.showDialog(dialog, "-")
        }
      }

      override fun onError(error: Throwable) {
        when (error.message) {
          "100" -> joinLobbyGame(cellData.redisKey)

          else -> {
            roomCard.rightButton.removeSpinner()
            AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToJoinLobbyGame)
          }
        }
      }

      override fun onComplete() {}
    })
  }

  internal fun joinLobbyGame(redisKey: String) {
    val myUid = LCUser.currentUser()?.objectId ?: return
    val myUsername = LCUser.currentUser()?.username?.removeInvalidNameCharacters()
                     ?: return
    // The video capability is sent as the string "1" or "0", not as a boolean.
    val myIsSupportVideo = if (onlineGameManager.isDeviceSupportVideoGame) "1" else "0"
    LCCloud.callFunctionInBackground<Any>(
      "JoinLobbyGame",
      mapOf("redisKey" to redisKey,
            "userId" to myUid,
            "username" to myUsername,
            "isSupportVideo" to myIsSupportVideo)
    ).subscribe(object : Observer<Any> {
      override fun onSubscribe(disposable: Disposable) {}

      override fun onNext(t: Any) {
        // The view is removed before the type check, so it closes even when the result is not a
        // String and no broadcast is sent.
        lobbyManager.removeNewGameView(false)
        val s = t as? String ?: return
        // The broadcast carries both the key that was joined and the value the server returned for
        // it.
        IntentActionName.ToJoinGameFragmentBroadcast.sendBroadcast(Bundle().apply {
          putString("redisKey", redisKey)
          putString("redisValue", s)
        })
      }

      override fun onError(error: Throwable) {
        // known error codes close this view and keep the spinner
        when (error.message) {
          "100" -> {
            lobbyManager.removeNewGameView(false)
            AppVars.toastInfoFlag.value = ToastInfo(R.string.lobbyGameExpired)
          }

          "102" -> {
            lobbyManager.removeNewGameView(false)
            AppVars.toastInfoFlag.value = ToastInfo(
              R.string.otherPlayersAlreadyJoined,
              color = ToastColor.Warn.color
            )
          }

          "103" -> {
            lobbyManager.removeNewGameView(false)
            AppVars.toastInfoFlag.value = ToastInfo(
              R.string.youAlreadyJoinedOnAnotherDevice,
              color = ToastColor.Warn.color
            )
          }

          else -> {
            roomCard.rightButton.removeSpinner()
            AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToJoinLobbyGame)
          }
        }
      }

      override fun onComplete() {}
    })
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Drag Listener
  //
  /////////////////////////////////////////////////////////////////////////////////////////////////
  private var touchFlag: String? = null
  /**
   * A Handler is only present while a touch is being tracked. stopTimer sets it back to null.
   */
  private var timerHandler: Handler? = null
  private var touchPointBegin = PointF(.0f, .0f)
  /**
   * timeStamp is a counter advanced by the timer, not a clock reading. pTimeStamp keeps its value
   * at the previous touch event.
   */
  private var timeStamp = 0L
  private var pTimeStamp = 0L
  private var px = .0f
  private var py = .0f
  private var speedX = .0f
  private var speedY = .0f
  /**
   * The direction is locked on the first move that has unequal horizontal and vertical motion, and
   * it is reset on up or cancel.
   */
  private var panDirection = PanDirection.Non

  private fun resetSpeedData() {
    timeStamp = 0
    pTimeStamp = 0
    px = .0f
    py = .0f
    speedX = .0f
    speedY = .0f
  }

  private fun startTimer() {
    // Stopping first ensures that only one tick loop ever posts to the handler.
    stopTimer()

    // Each tick posts a new instance of itself 2ms later, so the loop runs until stopTimer clears
    // the handler.
    class MyRunnable : Runnable {
      override fun run() {
        this@NewLobbyGameView.updateTimeSpan()
        timerHandler?.postDelayed(MyRunnable(), 2)
      }

    }

    timerHandler = Handler(Looper.getMainLooper())
    timerHandler?.postDelayed(MyRunnable(), 0)
  }

  private fun stopTimer() {
    // Passing null removes every pending tick, not only the next one.
    timerHandler?.removeCallbacksAndMessages(null)
    timerHandler = null
  }

  private fun updateTimeSpan() {
    // timeStamp grows by 2 for each tick that actually runs, so it tracks elapsed time only as
    // closely as the main looper keeps up.
    timeStamp += 2
  }

  @SuppressLint("ClickableViewAccessibility")
  val dragListener = OnTouchListener { _, event ->
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        // A second down event while a touch is being tracked is ignored, so the started timer and
        // the start point are not overwritten.
        if (touchFlag != null) return@OnTouchListener true
        resetSpeedData()
        startTimer()
        touchFlag = ShortUID.uidString()
        touchPointBegin = PointF(event.rawX, event.rawY)
        pTimeStamp = timeStamp
        px = event.rawX
        py = event.rawY
      }

      MotionEvent.ACTION_MOVE -> {
        if (touchFlag == null) return@OnTouchListener true

        // dt is at least 1, which keeps the speed division finite when two moves fall in the same
        // tick.
        val dt = max(timeStamp - pTimeStamp, 1)
        val dx = event.rawX - px
        val dy = event.rawY - py

        // A move with equal absolute dx and dy, such as 0 and 0, leaves the direction unlocked, so
        // the view does not move.
        if (panDirection == PanDirection.Non &&
            (dx.absoluteValue != dy.absoluteValue)) {
          panDirection = if (dx.absoluteValue > dy.absoluteValue)
            PanDirection.Horizontal
          else PanDirection.Vertical
        }

        // Vertical drags follow the finger fully upward but only at 10% downward. For example, dy
        // = 20 moves y by 2.
        if (panDirection == PanDirection.Horizontal) x += dx
        else if (panDirection == PanDirection.Vertical) y += if (dy < .0f) dy else dy * 0.1f

        // Speed is measured in pixels per 200 counter units. For example, dx = 40 over dt = 10
        // gives speedTime 0.05 and speedX 800, which is past the 400 fling threshold.
        val speedTime = dt / 200f
        speedX = dx / speedTime
        speedY = dy / speedTime
        pTimeStamp = timeStamp
        px = event.rawX
        py = event.rawY
      }

      MotionEvent.ACTION_UP -> {
        if (touchFlag == null) return@OnTouchListener true
        touchFlag = null
        stopTimer()

        // The total travel is measured from the down point, apart from the per-move speed.
        val moveX = event.rawX - touchPointBegin.x
        val moveY = event.rawY - touchPointBegin.y

        zlPrint("speedX: $speedX")
        zlPrint("speedY: $speedY")
        zlPrint("moveX: $moveX")
        zlPrint("moveY: $moveY")

        // A rightward dismissal happens on a fast fling or on travel beyond 45% of the short
        // screen side. For example, with a shortSide of 1080, that is more than 486px.
        if (panDirection == PanDirection.Horizontal &&
            (speedX > 400 || moveX > ZLDevice.shortSide * 0.45f)) {
          // The view fades out while sliding 300dp beyond its current x, and it is removed only
          // after the animation ends.
          animate().setDuration(260)
            .setInterpolator(DecelerateInterpolator(2.0f))
            .alpha(0f)
            .translationX(x + dpToPxS(300, navRatio))
            .withEndAction { lobbyManager.removeNewGameView(false) }
            .start()

        } else if (panDirection == PanDirection.Horizontal &&
                   (speedX < -400 || moveX < ZLDevice.shortSide * -0.45f)) {
          animate().setDuration(260)
            .setInterpolator(DecelerateInterpolator(2.0f))
            .alpha(0f)
            .translationX(x - dpToPxS(300, navRatio))
            .withEndAction { lobbyManager.removeNewGameView(false) }
            .start()

        } else if (panDirection == PanDirection.Vertical &&
                   (speedY < -400 || moveY < -dpToPxS(90, navRatio))) {
          animate().setDuration(260)
            .setInterpolator(DecelerateInterpolator(2.0f))
            .alpha(0f)
            .translationY(y - dpToPxS(300, navRatio))
            .withEndAction { lobbyManager.removeNewGameView(false) }
            .start()

        } else {
          // The snap-back animates translation to the resting point, so it assumes the layout
          // position has no offset of its own.
          animate().setDuration(220)
            .setInterpolator(DecelerateInterpolator(2.0f))
            .translationY(stickyY)
            .translationX(stickyX)
            .withEndAction {}
            .start()
        }
        // The direction and speed are reset on every up event, so the next gesture starts
        // unlocked.
        panDirection = PanDirection.Non
        resetSpeedData()
      }

      MotionEvent.ACTION_CANCEL -> {
        if (touchFlag == null) return@OnTouchListener true
        touchFlag = null
        stopTimer()
        panDirection = PanDirection.Non
        resetSpeedData()
      }

      else -> {}
    }
    // Every event is consumed, including ignored ones, so this view keeps receiving the rest of
    // the gesture.
    true
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Events
  //
  /////////////////////////////////////////////////////////////////////////////////////////////////
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // The drag listener is attached on every attach to a window.
    setOnTouchListener(dragListener)
  }

  fun updateUI(cellData: LobbyCellData) {
    this.cellData = cellData
    roomCard.update(cellData)
    // When there are exactly two players only the creator's avatar is fetched. Otherwise every
    // player id is requested.
    downloadAvatar_smallAmount(if (cellData.playerIds.size == 2) listOf(cellData.creatorId)
    else cellData.playerIds, true) { userId, _ ->
        if (userId == this.cellData.creatorId) {
          roomCard.update(this.cellData)
        }
      }

    downloadX01ppdInfo_smallAmount(listOf(cellData.creatorId)) { userId ->
      if (userId == this.cellData.creatorId) {
        roomCard.comAvatarView.x01ppdView.update(userId)
      }
    }

    // Trust info is requested only when none is cached for the creator.
    if (TrustInfoManager.getData(cellData.creatorId) == null) {
      LCCloud.callFunctionInBackground<Any>("getOnlineUserTrustInfo",
                                       mapOf("userId" to cellData.creatorId))
        .subscribe(object : Observer<Any> {
          override fun onSubscribe(disposable: Disposable) {}
          override fun onComplete() {}
          override fun onError(error: Throwable) {}

          override fun onNext(result: Any) {
            (result as? List<*>)?.let {
              // The result is expected to be a list holding the uid and then the trust info
              // string. Shorter lists and non-list results are ignored.
              if (it.size >= 2) {
                val uid = it[0] as String
                val trustInfo = it[1] as String
                // The cache and badges are updated only if the answer still belongs to the creator
                // currently shown.
                if (uid == this@NewLobbyGameView.cellData.creatorId) {
                  TrustInfoManager.addTrustInfo(uid, trustInfo)
                  roomCard.comAvatarView.avatar.updateIsProBadge()
                  roomCard.comAvatarView.trustInfoView.update(TrustInfoManager.getData(uid))
                }
              }
            }
          }
        })
    }

  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Position and size
  //
  /////////////////////////////////////////////////////////////////////////////////////////////////
  private val stickyX: Float
    get() {
      // The card is centered in mainBox when that exists, otherwise in the window. For example, a
      // width of 1080 and a viewWidth of 1000 give x = 40.
      return if (MyApp.mainActivity?.mainBox != null) {
        MyApp.mainActivity!!.mainBox.measuredWidth * 0.5f - viewWidth * 0.5f
      } else {
        ZLDevice.winBounds.width() * 0.5f - viewWidth * 0.5f
      }
    }
  /**
   * stickyY is the top window inset plus 8dp. Unlike the other sizes here, the 8dp is not scaled
   * by navRatio.
   */
  val stickyY: Float get() = (ZLDevice.winInsets.top + dpToPxS(8)).toFloat()

  val viewWidth: Int
    get() =
      if (ZLDevice.isPadSize)
        /**
         * On tablets the width is 380dp scaled by navRatio, capped at the short side minus 12dp
         * margins on each side.
         */
        min(dpToPxS(380, navRatio), ZLDevice.shortSide - dpToPxS(12) * 2)

      else if (ZLDevice.orientation == 1)
        /**
         * When orientation is 1 the card fills the short side minus the margins. For example, with
         * a shortSide of 1080 and 12dp equal to 36px, the width is 1008.
         */
        ZLDevice.shortSide - dpToPxS(12) * 2
      else
        max(ZLDevice.shortSide - dpToPxS(12) * 2, dpToPxS(380, navRatio))
}

package com.obvodor.dartsmind.gamePage

import android.view.View
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLPopMenu

/**
 * This is the in-game screen. It reacts to UI flags from the game logic and hosts the virtual
 * board, darts vision, video and the overlay pages.
 */
class GameFragment : ZLFragment(),
    GameLogicDelegate,
    OnlineGameManagerDelegate,
    VirtualBoardDelegate,
    LegCompletedPageDelegate,
    ManuallySelectZoneDelegate,
    AgoraManagerDelegate,
    ZLVideoCaptureDelegate,
    DartsVisionVideoDelegate,
    DVMindDelegate {

    // 游戏中的界面层的 UI 组件
    //region
    private var mainLayout: TileView? = null // 游戏背后的大背景图片放在上面，其他的试图放在上面。
    private lateinit var virtualBoardSection: VirtualBoardSection // 虚拟靶盘的区域
    private var dartsVisionPage: DartsVisionPage? = null // darts vision 页面
    private var videoScene: AgoraVideoScene? = null

    private var changeOrderPage: ChangeOrderPage? = null // 改变投掷顺序的页面
    private var matchProgressView: MatchProgressView? = null // 比赛进度板块
    private var bigCheckoutGuideView: BigCheckoutGuideView? = null  // 大checkout引导

    private var remotePlayingPage: RemotePlayingPage? = null // 对方正在投掷的页面
    private var botPlayingPage: BotPlayingPage? = null // bot 正在投掷的页面..
    //endregion


   private fun showUIReminder(uiReminderSignal: LogicSignal) {
        // This is a snapshot of the flags taken on entry. Later removals from uiFlagInfoSet, such
        // as CanNotGetInWith1 and Overkill, do not change it, so every later check using this list
        // sees the flags as they were at the start.
        var uiFlagUUIDList = this.getGameLogic().uiFlagInfoSet.map { it.flag }

       // 只要有切换玩家的uiFlag，都要更新virtual view
       if (uiFlagUUIDList.contains(UIFlag.SwitchPlayerArrow)) {
           // Player and round are captured so the delayed animation runs only if the game has not
           // moved on during the 100 ms wait.
           var playerFlag = this.getGameLogic().playerFlag
           var roundFlag = this.getGameLogic().roundFlag
           delay(100L) {
               if (context == null) { return@delay }
               if (playerFlag == getGameLogic().playerFlag && roundFlag == getGameLogic().roundFlag) {
                   val currentFlagList = getGameLogic().uiFlagInfoSet.map { it.flag }
                   if (currentFlagList.contains(UIFlag.SwitchPlayerArrow)) {
                       // 然后把这个切选手动图播放完。
                       virtualBoardSection.virtualBoard.showSwitchPlayerAnimation()
                   } else {
                       zlPrint("进度已经匹配不上了，不要在显示切选手的动画了")
                   }
               } else {
                   // 切选手动画已经动不了，放弃吧。
                   zlPrint("进度已经匹配不上了，不要在显示切选手的动画了")
               }
           }
           if (this.getGameLogic().useDartsVision) {
               // After 1500 ms, if the switch arrow flag is still set, the darts vision video
               // switches its frame sampling to dvMind.everyXFrame2. Unlike the 100 ms check,
               // player and round are not compared here.
               delay(1500L) {
                   val currentFlagList = getGameLogic().uiFlagInfoSet.map { it.flag }
                   if (currentFlagList.contains(UIFlag.SwitchPlayerArrow)) {
                       dartsVisionPage?.dartsVisionVideo?.setEveryXFlag(dvMind.everyXFrame2, true)
                   }
               }
           }
       }

       var findLegCompleteSignal = this.getGameLogic().uiFlagInfoSet.find {
           it.flag == UIFlag.LegWillCompleteDialog
       }
      if (findLegCompleteSignal != null) {
          this.showLegCompleteDialog(findLegCompleteSignal)
      }


       // Player will Finish his game
       var findPlayerWillFinishHisGameSignal = this.getGameLogic().uiFlagInfoSet.find {
           it.flag == UIFlag.PlayerWillFinishHisGameDialog
       }
       if (findPlayerWillFinishHisGameSignal != null) {
           this.showPlayerWillFinishHisGameDialog(findPlayerWillFinishHisGameSignal)
       }

      if (uiFlagUUIDList.contains(UIFlag.BigCheckoutGuide)) {
          this.tryToShowBigCheckoutGuide()
      } else {
          // With the flag gone, the guide view is dropped and nulled, so the next show builds a
          // fresh one.
          mainLayout!!.removeView(bigCheckoutGuideView)
          bigCheckoutGuideView = null
      }

       this.getGameLogic().uiFlagInfoSet.find {
           it.flag == UIFlag.CanNotGetInWith1
       }?.let {
           // This flag is consumed here without any UI, so it does not persist into the next pass.
           this.getGameLogic().uiFlagInfoSet.remove(it)
       }

       this.getGameLogic().uiFlagInfoSet.find {
           it.flag == UIFlag.WillBustBecauseImpossibleToCheckoutByThisScore
       }?.let {
           this.showWillBustBecauseImpossibleToCheckoutByThisScoreDialog(it)
       }

       this.getGameLogic().uiFlagInfoSet.find {
           it.flag == UIFlag.WillReachZeroAfterInputScoreSheetDialog
       }?.let {
           this.showWillReachZeroAfterInputScoreSheetDialog(it)
       }

       this.getGameLogic().uiFlagInfoSet.find {
           it.flag == UIFlag.ConfirmInputZeroDialog
       }?.let {
           // info must be non-null here, or this throws; it is parsed as InputScoreInfo JSON.
           this.showConfirmInputZeroDialog(InputScoreInfo.fromJsonString(it.info!!))
       }

       this.getGameLogic().uiFlagInfoSet.find {
           it.flag == UIFlag.Overkill
       }?.let {
           // 直接消除这个标记
           this.getGameLogic().uiFlagInfoSet.remove(it)
       }



      // 尝试显示比赛进度板块
      if (uiFlagUUIDList.contains(UIFlag.MatchProgressBoard)) {
          this.showMatchProgressView()
       }

      // 尝试显示退出游戏的页面
      if (uiFlagUUIDList.contains(UIFlag.QuitDialog)) {
          this.showQuitGameDialog()
      }

      // 尝试显示重开当前轮的页面
      if (uiFlagUUIDList.contains(UIFlag.RestartLegDialog)) {
          this.showRestartLegDialog()
      }

      // 尝试显示全部丢飞要求确认的页面
      if (uiFlagUUIDList.contains(UIFlag.ConfirmMissAllDartsDialog)) {
          this.showConfirmMissAllDartsDialog()
      }

      // 尝试显示编辑快捷方式
      if (uiFlagUUIDList.contains(UIFlag.EditShortCutScoresDialog)) {
          this.showEditShorCutScoresDialog()
      }


       // 如果远程玩家正在玩, 且没有完成本轮，那尝试显示正在掷的页面上去
       if (getGameLogic().remotePlayerIsPlaying && !getGameLogic().judgeBook.isLegComplete()) {

           // A detached fragment returns from the whole method, so the bot page, change order,
           // stats, leg completed and manual zone steps below are skipped too.
           context?: return
          // Wait for the match progress board and for the first view creation. Board shown on the
          // first creation gives 2000 + 240 = 2240 ms; neither gives 0 ms, and the page is shown
          // at once.
          val delayTimeForShowingUI = (if (uiFlagUUIDList.contains(UIFlag.MatchProgressBoard)) {
              2000L
          } else {
              0L
          }) + (if (this.getModel().onViewCreatedAmount == 1) {
              240L
          } else {
              0L

          })

          if (delayTimeForShowingUI.toInt() == 0) {
              this.showAndUpdateRemotePlayingPage(uiReminderSignal)

          } else {

              // The token is captured so that a thrower replaced during the wait is not shown.
              val token: String = this.getGameLogic().token
              delay(delayTimeForShowingUI) {
                  context ?: return@delay

                  if (token == this.getGameLogic().token) {
                      // 如果这个 token 被另外的掷镖手替换了，那旧的 掷镖手的显示就没办法继续显示了。
                      this.showAndUpdateRemotePlayingPage(uiReminderSignal)
                  }
              }
          }


      } else {

          // 离开页面
          this.remotePlayingPage?.let {
              // Only a visible or invisible page is faded out, so an already hidden page is not
              // faded again.
              if (it.visibility != View.GONE) {
                  it.fadeOutPage {
                      this.hideRemotePlayingPage()
                  }
              }
          }
      }


      // 如果Bot 正在玩, 且没有完成本轮，那尝试显示正在掷的页面上去
      if (getGameLogic().selfSideBotIsPlaying && !getGameLogic().judgeBook.isLegComplete()) {

          context?: return

          // This is the same timing as the remote page (0, 240, 2000 or 2240 ms), summed as Int
          // and then widened to Long.
          val delayTimeForShowingUI = ((if (uiFlagUUIDList.contains(UIFlag.MatchProgressBoard)) {
              2000
          } else {
              0
          }) + (if (this.getModel().onViewCreatedAmount == 1) {
              240
          } else {
              0

          })).toLong()

          if (delayTimeForShowingUI.toInt() == 0) {
              this.showAndUpdateBotPlayingPage(uiReminderSignal)

          } else {

              val token: String = this.getGameLogic().token
              delay(delayTimeForShowingUI) {
                  context ?: return@delay

                  if (token == this.getGameLogic().token) {
                      // 如果这个 token 被另外的掷镖手替换了，那旧的 掷镖手的显示就没办法继续显示了。
                      this.showAndUpdateBotPlayingPage(uiReminderSignal)
                  }
              }
          }


      } else {

          // 离开页面
          this.botPlayingPage?.let {
              if (it.visibility != View.GONE) {
                  it.fadeOutPage {
                      this.hideSelfSideBotPlayingPage()
                  }
              }
          }
      }


      // 尝试显示改变投掷顺序页面
      this.getGameLogic().uiFlagInfoSet.find {
          it.flag == UIFlag.ChangeOrderPage
      }?.let {

          // info has the form "a,b|c,d", which becomes [[a, b], [c, d]]. A name containing ","
          // would yield an inner list longer than two, and a null info throws.
          this.showChangeOrderPage(
              uiReminderSignal,
              it.info!!.split("|").map {
                  it.split(",") // 注意，这里的名字里面本来不能有","
              } // 是一个pair的列表
          )
      } ?: run {
          // Without the flag, the change order page is removed and forgotten.
          mainLayout!!.removeView(changeOrderPage)
          changeOrderPage = null

      }

       // 显示统计页面
       if (uiFlagUUIDList.contains(UIFlag.InGameStatsPage)) {
           this.showInGameStatsPage(uiReminderSignal)
       } else {
           this.removeInGameStatsPage()
       }

       if (uiFlagUUIDList.contains(UIFlag.LegCompletedPage)) {
           this.showLegCompletedPage(uiReminderSignal)
       } else {
           this.removeLegCompletedPage()
       }

       if (uiFlagUUIDList.contains(UIFlag.ManuallySelectNumberController)) {
           this.showManuallySelectZonePage()
       }

    }

    private fun showUseCoinToStartVideoDialog() {


        // Both objectId and username must be present; otherwise nothing is shown.
        LCUser.currentUser()?.let{ it.objectId }?.let { currentUserId ->
            LCUser.currentUser()?.let{ it.username }?.let { currentUsername ->
                var doThisDelayTime: Long = 0
                // 2300 ms gives the match progress board time to retract before the dialog
                // appears.
                if (matchProgressView != null) {
                    // 如果 match progress board 还在的话，那就要等它收回去
                    doThisDelayTime = 2300L
                }

                delay(doThisDelayTime) {
                    val task: () -> Unit = task@{
                        if (context == null) { return@task }
                        // This is re-checked after the wait, because another player may have
                        // activated video meanwhile.
                        if (onlineGameManager.data.videoActivator.current != null) {
                            zlPrint("如果在上面延迟的过程中，收到了其他人激活视频的消息，那么就不要再弹出alert询问了。")
                            return@task
                        }
                        val titleText = getString(R.string.splitCoinRules)

                        showDialog(AppDialogCreator.normalAlertDialog(requireContext(), listOf(getString(R.string.btn_cancel), getString(R.string.activateVideo)), titleText, getString(R.string.activateVideoForThisGame),
                            getString(R.string.coinsDescriptionDetail2), null, false) {index: Int ->
                            getModel().uiFlagInfo.value = null
                            when (index) {
                                /**
                                 * 0 取消
                                 * 1 使用金币开始视频
                                 */
                                  1 -> sendMessageToMatesIfNeed(currentUsername, DartIMCat.PayToActivateVideo, null) {
                                        this.receivePayToActivateVideo(currentUserId, currentUsername)

                                    }
                                  // Cancel is remembered, so
                                  // showUseCoinToStartVideoDialogIfPossible returns false from
                                  // then on.
                                  0 -> getModel().doNotActivateVideo = true
                            }

                        })

                    }

                    task.invoke()
            }

            }
        }

    }

    private fun showUseCoinToStartVideoDialogIfPossible(): Boolean {
        // Once the user cancels the dialog, it is never offered again for this model.
        if (getModel().doNotActivateVideo) {
            return false
        }

        if (onlineGameManager.data.videoActivator.current == null
            && onlineGameManager.data.hasVideoAbility
            && AppVars.hasCoins
        ) {
            // No logged-in user means no dialog, since the dialog needs the user's id and name.
            LCUser.currentUser() ?: return false
            // The dialog is not shown directly. Posting the flag routes it through the UI flag
            // handling, and true means only that the flag was posted.
            getModel().uiFlagInfo.value =
                UIFlagInfo(UIFlag.UseCoinToStartVideoDialog)
            return true
        }
        return false
    }


    // 显示视频选择项目
    private fun showVideoPopMenu() {
        // Only one pop menu with this tag is shown at a time in mainLayout.
        if (mainLayout!!.findViewWithTag<ZLPopMenu>("popMenuTag") != null) {
            return
        }
        val newMenu = ZLPopMenu(requireContext(), mutableListOf(getString(R.string.showMyVideoPreview)), true, mutableListOf(getString(R.string.showMyVideoPreview)))

        // The menu sits 46 dp from the left inset while the remote player is playing, otherwise 82
        // dp.
        newMenu.menuBox.x = ZLDevice.uiInsetL + dpToPxS(if (getGameLogic().remotePlayerIsPlaying) 46 else 82)
        newMenu.menuBox.y = ZLDevice.winInsets.top.toFloat() + dpToPxS(39)

        newMenu.id = View.generateViewId()
        newMenu.setBlurBg(mainLayout!!)
        mainLayout!!.addView(newMenu)
        mainLayout!!.bringChildToFront(newMenu)

        newMenu.segs.forEach {
            if (it.segName == getString(R.string.showMyVideoPreview)) {
                // Segment index 1 means the self preview is visible, so the menu opens reflecting
                // the current state.
                it.currentIndex = if (videoScene?.selfVideoView?.visibility == View.VISIBLE) {
                    1
                } else {
                    0
                }
            }
        }
        newMenu.onSegTappedLambda = { index, segName ->
            videoScene?.selfVideoView?.setVisible(index == 1)
        }

        // The menu removes itself from the layout when dismissed.
        newMenu.didDismissLambda = {
            this.mainLayout?.let {
                mainLayout?.removeView(newMenu)

            }
        }
    }

}

package com.obvodor.dartsmind.gamePage

import android.content.DialogInterface
import android.view.View
import cn.leancloud.LCUser
import cn.leancloud.im.v2.LCIMClient
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.dartsVision.ConfirmVisionDartsDialog
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.deepCopyShoot
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import java.lang.ref.WeakReference

class GameFragment: ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate, VirtualBoardDelegate, LegCompletedPageDelegate,
    ManuallySelectZoneDelegate, AgoraManagerDelegate, ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {

    //Views
    private var changeOrderPage: ChangeOrderPage? = null
    private var mainLayout: TileView? = null



    /**
     * Reordering needs at least two players, so with fewer the page is never shown.
     */
    private fun showChangeOrderPage(signal: LogicSignal, idPairs: List<List<String>>) {
        if(gameLogic.playerAmount < 2) {
            return
        }

        // Drops any page already on screen so a repeated call leaves only one ChangeOrderPage in
        // the layout.
        mainLayout!!.removeView(changeOrderPage)
        changeOrderPage = ChangeOrderPage(requireContext(),gameLogic.gameName, idPairs,gameLogic.playerBooks.map { it.playerName } )
            .apply {
                id = View.generateViewId()
                setBlurEffect(this@GameFragment.mainLayout!!)
            }

        mainLayout!!.addView(changeOrderPage)
        changeOrderPage?.apply {
            cancelLambda = {changeOrderPageCancelled(this@GameFragment)}
            orderUpdatedLambda = { newIdPairs -> changeOrderUpdated(this@GameFragment, newIdPairs)}
            doneLambda = { onScreenAvatarIds -> changeOrderDone(this@GameFragment, onScreenAvatarIds)}
            // Only a user tap fades the page in; when shown for any other signal it appears at
            // once.
            if( signal == LogicSignal.FromUserTap ){
                this.alpha = 0f
                this.animate().alpha(1f).setDuration(200).start()
            }
        }

    }


    private fun showConfirmDartsDialogInDartsVision( normalAlertTitle: String, info: UIFlagInfo) {
        val msg = normalAlertTitle + "\n" + this.getString( R.string.pleaseConfirmResults )
        val dialog = ConfirmVisionDartsDialog(
            requireContext(),
            gameLogic.gameContext,
            msg,
            { which -> confirmDartsDialogResult(this, info, which) },
            { which -> editDartResultDialogResult(this, info, which) }
        ).dialog
        this.showDialog(dialog, ConfirmVisionDartsDialog.name )
        delay( 350, { playSound("action_alert", true) } )
    }


    private fun showConfirmInputZeroDialog(inputScoreInfo: InputScoreInfo) {
        // The flag carries the pending input as JSON so that confirming can replay it through
        // inputScore.
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.ConfirmInputZeroDialog, inputScoreInfo.toJsonString()))
        this.showDialog(
            AppDialogCreator.normalAlertDialog(
                this.requireContext(),
                listOf(
                    this.getString(R.string.btn_cancel),
                    this.getString(R.string.btn_inputZeroPoint)
                ),
                this.getString(R.string.inputZeroPointMessage),
                this.getString(R.string.inputZeroPointTitle),
                defaultSelectedIndex =1,
                listener = { which -> inputZeroDialogResult(this, which)}
            )
        )
    }


    private fun showConfirmMissAllDartsDialog() {
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.ConfirmMissAllDartsDialog))
        this.showDialog(
            AppDialogCreator.normalAlertDialog(
                this.requireContext(),
                listOf(
                    this.getString(R.string.btn_cancel),
                    this.getString(R.string.btn_missAllDarts)
                ),
                this.getString(R.string.missAll3DartsMessage),
                this.getString(R.string.missAll3DartsTitle),
                defaultSelectedIndex = 1,
                listener = { which -> missAllDartsDialogResult(this, which) }
            )
        )
    }

    private fun showConnectionLostExplanationDialog(){
        // No explanation is needed while the IM client is open.
        if( imManager.imStatus.value == LCIMClient.LCIMClientStatus.LCIMClientStatusOpened )
            return
        this.showDialog( AppDialogCreator.simpleAlertDialog( this.requireContext(), this.getString( R.string.connectionLostExplanation) ).apply {
            // Cancelling the dialog clears the pending UI flag in the model.
            setOnCancelListener{ di ->
                onConnectionLostDismissed(this@GameFragment, di)
            }
        } )
    }


    private fun showDVFreeTrialDialog(info: UIFlagInfo) {
        val user = LCUser.currentUser()
        // Without a logged-in user the flag is cleared and no dialog is shown.
        if(user == null) {
            model.uiFlagInfo.value = null
            return
        }
        // info must hold an integer string; any other value makes toInt throw.
        val trialLeft = info.info!!.toInt()
        user.put("dvTrialLeft", trialLeft)
        // With no trials left, the first button becomes Cancel instead of Free trial.
        val buttonTitles = if( trialLeft == 0 ){
            listOf(this.getString(R.string.btn_cancel), this.getString(R.string.subscribe))
        } else {
            listOf(this.getString(R.string.freeTrial) + " ($trialLeft)", this.getString(R.string.subscribe))
        }
        val msg = this.getString(R.string.dartsVisionDescription) + " " + this.getString(R.string.subscribeToProToUnlock)
        val title = this.getString(R.string.subscribeToPro)
        val cancelBtnText = this.getString(R.string.subscribe)
        val subscribeBtnText = this.getString(R.string.freeTrial)
        this.showDialog( AppDialogCreator.normalAlertDialog(requireContext(), buttonTitles, msg, title, null,null,false,
            { which -> gameActionFunc(this, buttonTitles, cancelBtnText, subscribeBtnText, user, trialLeft)(which) } )
        )
    }




    companion object{

        private fun changeOrderPageCancelled(fragment: GameFragment) {
            val weakFrag = WeakReference( fragment )
            weakFrag.get()?.apply {
                this.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ChangeOrderPage }?.let {
                    this.gameLogic.uiFlagInfoSet.remove( it )
                }
                this.mainLayout!!.removeView(this.changeOrderPage)
                this.changeOrderPage = null
            }
        }

        private fun changeOrderUpdated(fragment: GameFragment, newIdPairs: List<List<String>>) {
            val weakFrag = WeakReference( fragment )
            weakFrag.get()?.apply {
                // The old ChangeOrderPage flag is removed before the new one is added, so the set
                // holds at most one entry for this flag, carrying the latest order.
                this.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ChangeOrderPage }?.let {
                    this.gameLogic.uiFlagInfoSet.remove( it )
                }
                // Encodes each pair as "first,second" joined by "|", e.g. [["a","b"],["c","d"]]
                // gives "a,b|c,d". Only the first two ids of each pair are kept, and a pair with
                // fewer than two throws.
                val infoStr = newIdPairs.map { (p1, p2) -> p1 + "," + p2 }.stringArrayToString(stringDivider = "|")
                this.gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.ChangeOrderPage, infoStr))
            }
        }


        private fun changeOrderDone(fragment: GameFragment, onScreenAvatarIds: List<String>) {
            val weakFrag = WeakReference( fragment )
            weakFrag.get()?.apply {
                this.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ChangeOrderPage }?.let {
                    this.gameLogic.uiFlagInfoSet.remove( it )
                }
                this.mainLayout!!.removeView(this.changeOrderPage)
                this.changeOrderPage = null
                // Players are rotated before the leg restarts, so the restarted leg and the id
                // list sent to mates both use the new order.
                this.gameLogic.rotatePlayers(onScreenAvatarIds)
                this.gameLogic.restartCurrentLeg()
                val players = this.gameLogic.playerBooks.map{it.playerId}.stringArrayToString()
                val info:Map<String, Any>? = null
                this.sendMessageToMatesIfNeed( players, DartIMCat.RestartCurrentLeg, info)
                onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.RestartCurrentLeg)
            }
        }


        private fun confirmDartsDialogResult(fragment: GameFragment, info: UIFlagInfo, which: Int) {
            // Both the interaction block and this dialog's flag are cleared whichever button was
            // pressed; only button 1 goes on to act on the result.
            fragment.gameLogic.uiFlagInfoSet.removeIf{ it == UIFlagInfo(UIFlag.BlockInteraction) }
            fragment.gameLogic.uiFlagInfoSet.remove(info)
            if (which == 1) {
                if( info.flag == UIFlag.LegWillCompleteDialog ){
                    // In a continue-play game the leg is not completed here; the current player is
                    // frozen and play goes on.
                    if( fragment.gameLogic.judgeBook.isContinuePlay)
                        fragment.gameLogic.freezeCurrentPlayer()
                    else
                        fragment.gameLogic.completeLeg()
                } else if( info.flag == UIFlag.PlayerWillFinishHisGameDialog ){
                    fragment.gameLogic.freezeCurrentPlayer()
                }
            }
        }

        private fun editDartResultDialogResult(fragment: GameFragment, info: UIFlagInfo, which: Int) {
            fragment.gameLogic.uiFlagInfoSet.removeIf{ it == UIFlagInfo(UIFlag.BlockInteraction) }
            fragment.gameLogic.uiFlagInfoSet.remove(info)
            val shoot =
                (ViewHelpers.getRoundItem(fragment.gameLogic, 1, fragment.gameLogic.currentPlayer.shootRecords) as List<Shoot>)[which]
            fragment.showEditDartResultPage(
                shoot,
                deepCopyShoot(shoot),
                fragment.gameLogic.roundFlag,
                fragment.gameLogic.playerFlag,
                which,
                fragment.gameLogic.token,
                isFromFinalConfirm = true,
                needInitAnimation = true
            )
        }

        private fun inputZeroDialogResult(fragment: GameFragment, which: Int) {
            if (which == 1) {
                fragment.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ConfirmInputZeroDialog }?.let{
                    fragment.gameLogic.uiFlagInfoSet.remove(it)
                    // info is never null here, because showConfirmInputZeroDialog always stores
                    // the JSON string.
                    fragment.gameLogic.inputScore( InputScoreInfo.fromJsonString(it.info!!) )
                }
            }
            // This covers the cancel path; after confirming, the flag has already been removed
            // above.
            fragment.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ConfirmInputZeroDialog }?.let{
                fragment.gameLogic.uiFlagInfoSet.remove(it)
            }
        }

        private fun missAllDartsDialogResult(fragment: GameFragment, which: Int) {
            // The flag is cleared on either button; only confirming moves on to the next player.
            fragment.gameLogic.uiFlagInfoSet.removeIf{ it == UIFlagInfo(UIFlag.ConfirmMissAllDartsDialog) }
            if (which == 1) {
                fragment.gameLogic.toNextPlayer()
            }
        }


        private fun onConnectionLostDismissed(fragment: GameFragment, di: DialogInterface){
            fragment.model.uiFlagInfo.value = null
        }



    }


}

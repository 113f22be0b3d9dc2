package com.obvodor.dartsmind.gameLogic

import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.speechManager
import com.obvodor.dartsmind.botAI.BotAI
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import java.lang.ref.WeakReference
import kotlin.math.abs

class GameLogic: ViewModel(), RemotePlayDelegate, PlayerBookDelegate {

    private var delegate: WeakReference<GameLogicDelegate>? = null
    private var lockAIShoot: Boolean = false
    private val gameName: GameName
    private var token: String
    private var isActive: Boolean
    private var uiFlagInfoSet: MutableSet<UIFlagInfo> = mutableSetOf()
    private val dart: Dart
    private val judgeBook: JudgeBook
    private var playerBooks: MutableList<PlayerBook> = listOf<PlayerBook>().toMutableList()
    private var botAI: BotAI? = null

    // after complete leg, set new order of playerBook
    private fun updateOrderForNextLeg() {

        when (judgeBook.progressIndicator) {
            ProgressIndicator.ShouldToNewSet -> {
                // The list is copied first so the rotation never edits judgeBook's list in place;
                // the rotated copy is then stored back. An empty list would make removeAt(0)
                // throw.
                val orderedPlayerIds = judgeBook.orderedPlayerIdsOfNewSet.map { it }.toMutableList()
                // Rotation moves the first player to the end, e.g. [A, B, C] becomes [B, C, A], so
                // each player leads in turn.
                orderedPlayerIds.removeAt(0)
                orderedPlayerIds.add(judgeBook.orderedPlayerIdsOfNewSet[0])
                judgeBook.orderedPlayerIdsOfNewSet = orderedPlayerIds
                this.rotatePlayers(judgeBook.orderedPlayerIdsOfNewSet)
            }
            ProgressIndicator.ShouldToNewMatch -> {
                val orderedPlayerIds = judgeBook.orderedPlayerIdsOfNewMatch.map { it }.toMutableList()
                orderedPlayerIds.removeAt(0)
                orderedPlayerIds.add(judgeBook.orderedPlayerIdsOfNewMatch[0])
                judgeBook.orderedPlayerIdsOfNewMatch = orderedPlayerIds
                // A new match also restarts the set order from the same rotated list, so the next
                // set rotation starts from it.
                judgeBook.orderedPlayerIdsOfNewSet = orderedPlayerIds
                this.rotatePlayers(judgeBook.orderedPlayerIdsOfNewMatch)
            }
            else -> {
                // A plain new leg rotates the current playerBooks order, not the stored set or
                // match order.
                val realtimeOrderedPlayerIds = playerBooks.map { it.playerId }.toMutableList()
                realtimeOrderedPlayerIds.removeAt(0)
                realtimeOrderedPlayerIds.add(playerBooks[0].playerId)
                this.rotatePlayers(realtimeOrderedPlayerIds)
            }
        }
    }

    private fun updateToken() {
        this.token = ShortUID.uidString()
    }

    private fun updateUIFlagInfoSetIfNeed(uiFlagInfoSet: MutableSet<UIFlagInfo>, logicSignal: LogicSignal) {
        // The passed-in set becomes the live set, so the flags added below also land in the
        // caller's set.
        this.uiFlagInfoSet = uiFlagInfoSet

        // mark the leg as about to complete and ask for the complete dialog if the user is in charge
        fun addLegCompleteUIFlagInfoIfNeed() {
            val onceInfo = this.uiFlagInfoSet.firstOrNull { uiFlagInfo ->
                uiFlagInfo.flag == UIFlag.PlayerWillFinishHisGame && uiFlagInfo.info != null
            }
            val info = onceInfo?.info
            if (!this.uiFlagInfoSet.contains(UIFlagInfo(UIFlag.LegWillComplete))) {
                this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.LegWillComplete))
            }
            if (!this.autoPlayTakeCharge) {
                this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.LegWillCompleteDialog, info))
            }
        }

        // This snapshot is taken before any flags are added below; the later checks use a fresh
        // snapshot instead.
        val anyUIFlags = uiFlagInfoSet.map { uiFlagInfo -> uiFlagInfo.flag }

        // In continue-play mode a player who finishes or runs out of darts is frozen, and the leg
        // ends only when no other active player remains or the last round's final player is done.
        if (judgeBook.isContinuePlay) {
            if (isTheOnlyUnFrozenOrUnDeadPlayer(this.playerFlag)) {
                if (anyUIFlags.contains(UIFlag.PlayerWillFinishHisGame) || anyUIFlags.contains(UIFlag.PlayerUseOutAllDarts)) {
                    addLegCompleteUIFlagInfoIfNeed()
                    continueToAutoPerformIfNeed { freezeCurrentPlayer() }
                }
            } else if (this.roundFlag == judgeBook.maxRound
                && isLastPlayerOrAllBehindPlayersFrozenOrDead(this.playerFlag)
                && anyUIFlags.contains(UIFlag.PlayerUseOutAllDarts)) {
                addLegCompleteUIFlagInfoIfNeed()
                continueToAutoPerformIfNeed { freezeCurrentPlayer() }
            } else if (anyUIFlags.contains(UIFlag.PlayerWillFinishHisGame)) {
                if (this.roundFlag == judgeBook.maxRound && isLastPlayerOrAllBehindPlayersFrozenOrDead(this.playerFlag)) {
                    addLegCompleteUIFlagInfoIfNeed()
                } else if (!autoPlayTakeCharge) {
                    val onceInfo = this.uiFlagInfoSet.firstOrNull { uiFlagInfo ->
                        uiFlagInfo.flag == UIFlag.PlayerWillFinishHisGame && uiFlagInfo.info != null
                    }
                    this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGameDialog, onceInfo?.info))
                }
                continueToAutoPerformIfNeed { freezeCurrentPlayer() }
            }
        } else if (anyUIFlags.contains(UIFlag.PlayerWillFinishHisGame) || anyUIFlags.contains(UIFlag.LegWillComplete)
            || (anyUIFlags.contains(UIFlag.PlayerUseOutAllDarts) && isLastPlayerOrAllBehindPlayersFrozenOrDead(this.playerFlag))) {
            addLegCompleteUIFlagInfoIfNeed()
            continueToAutoPerformIfNeed { completeLeg() }
        }

        // Taken again so that a LegWillComplete added above stops the switch-player and bot-shoot
        // steps below.
        val anyUIFlagsAftersss = this.uiFlagInfoSet.map { uiFlagAfter -> uiFlagAfter.flag }

        // Games without sub-legs switch player when darts run out or the player is dead; sub-leg
        // games switch when the sub-leg completes.
        if ( !GameType.hasSubLegTypes.contains(this.gameName) ) {
            if ((!dart.canShoot || currentPlayer.deadFlag.isDead) && logicSignal == LogicSignal.ShootDart && 
                !anyUIFlagsAftersss.contains(UIFlag.PlayerWillFinishHisGame) && !anyUIFlagsAftersss.contains(UIFlag.LegWillComplete)) {
                    if ( !autoPlayTakeCharge) {
                        this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.SwitchPlayerArrow))
                    }
                    continueToAutoPerformIfNeed { toNextPlayer(isAutoPerform = true) }
            }
        } else {
            if ((anyUIFlagsAftersss.contains(UIFlag.SubLegWillComplete) || currentPlayer.deadFlag.isDead) && !anyUIFlagsAftersss.contains(UIFlag.LegWillComplete)) {
                if ( !autoPlayTakeCharge) {
                    this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.SwitchPlayerArrow))
                }
                continueToAutoPerformIfNeed { toNextPlayer(isAutoPerform = true) }
            }
        }

        // if a self-side bot is playing, plan and perform its next shoot
        if (dart.canShoot && logicSignal == LogicSignal.ShootDart && !anyUIFlagsAftersss.contains(UIFlag.PlayerWillFinishHisGame) && !anyUIFlagsAftersss.contains(UIFlag.LegWillComplete)
            && selfSideBotIsPlaying) {
            botAI?.generateShootPlan(this.gameContext)
            delegate?.get()?.shootPlanUpdated(botAI?.shootPlan)
            continueToAutoPerformIfNeed { startAutoShoot(currentPlayer.playerId, roundFlag) }
        }
        if (logicSignal == LogicSignal.InputScoreAccepted && !anyUIFlagsAftersss.contains(UIFlag.PlayerWillFinishHisGame) && !anyUIFlagsAftersss.contains(UIFlag.LegWillComplete)) {
            continueToAutoPerformIfNeed { toNextPlayer(isAutoPerform = true) }
        }
    }


    // local bot or remote player all can automaticlly accept their input score result
    override fun autoAcceptScore(inputScoreInfo: InputScoreInfo) {
        // A score is accepted only if it was made for the current round, player slot and player,
        // so a late result from an earlier turn is ignored.
        if (inputScoreInfo.extra?.roundFlag == this.roundFlag 
            && inputScoreInfo.extra?.playerFlag == this.playerFlag 
            && inputScoreInfo.extra?.playerId == this.currentPlayer.playerId) {
            this.acceptInputScore(inputScoreInfo, userHasConfirmed = true, isAutoPerform = true)
        }
    }

    // local bot or remote player all automaticlly shoot
    override fun autoShoot(shoot: Shoot) {
        // The same turn check as autoAcceptScore, so a late shoot never lands on another player's
        // turn.
        if (shoot.extra?.roundFlag == this.roundFlag
            && shoot.extra?.playerFlag == this.playerFlag
            && shoot.extra?.playerId == this.currentPlayer.playerId) {
            this.inputShoot(shoot)
        }
    }

    fun backToPreviousDart(isCodeCancelRoundShoots: Boolean) {
        if (judgeBook.isLegComplete || !isActive || hasBlockInteractionFlag()) { return }
        // At the start of a sub-leg, undo goes back to the previous sub-leg instead.
        if ( GameType.hasSubLegTypes.contains(gameName) && this.dart.shootAmount == 0 && this.roundFlag == 1) {
            backToPreviousSubLeg(userHasConfirmed = true)
            return
        }
        // && binds tighter than ||: undo is refused at the very first dart, or, in an Internet
        // game, when a local player has not thrown yet, since that would reach into the remote
        // player's turn.
        if (this.roundFlag == 1 && this.playerFlag == 1 && this.dart.shootAmount == 0
            || currentPlayer.playerType != PlayerType.RemoteUser && this.judgeBook.vsType == VsType.Internet && this.dart.shootAmount == 0) {
            if ( !isCodeCancelRoundShoots ) {
                playSound(fileName = "invalid")
            }
            return
        }

        // The previous turn's position is worked out on copies first, so the bot check below can
        // refuse before any state changes.
        var playerFlag = this.playerFlag
        var roundFlag = this.roundFlag
        // if at the beginning of round, then current shoot amount is 0, after back to previous shoot, be carefull
        if (this.dart.shootAmount == 0) {
            if (this.playerFlag > 1) {
                playerFlag -= 1
            } else {
                playerFlag = this.playerAmount
                // E.g. with 3 players, player 1 with no darts in round 3 steps back to player 3 in
                // round 2.
                if (this.roundFlag > 1) { roundFlag -= 1 }
            }
        }

        // not available if previous is local bot player
        val previousPlayerBook = this.playerBooks[playerFlag - 1]
        // Undo cannot go back into a self-side bot's turn at the very start of the game.
        if (previousPlayerBook.playerType == PlayerType.SelfBot && playerFlag == 1 && roundFlag == 1) {
            if ( !isCodeCancelRoundShoots ) {
                playSound(fileName = "invalid")
            }
            return
        }

        val affectBackToPreviousDartShootAmount: Int?

        if (this.dart.shootAmount == 0) {

            if (this.playerFlag > 1) {
                this.playerFlag -= 1
            } else {
                this.playerFlag = this.playerAmount
                // The early return above means roundFlag is above 1 here whenever playerFlag is 1.
                this.roundFlag -= 1
            }

            // modify dart
            if (GameType.hasSubLegTypes.contains(this.gameName) && !this.useDartsVision) {
                val earlyRoundResult = ViewHelpers.getRoundItem(this, overRoundFlag = 1, originRoundsScores = this.currentPlayer.scoreGetOfEachRound).toInt()
                if (earlyRoundResult < 0 && GameType.canCheckoutTypes.contains(this.gameName)) {
                    // A negative round result in a checkout game sets the dart count from its
                    // magnitude, e.g. -3 gives 2.
                    this.dart.shootAmount = abs(earlyRoundResult) - 1
                } else {
                    this.dart.shootAmount = 2
                }
                affectBackToPreviousDartShootAmount = this.dart.shootAmount
            } else {
                // other GT
                this.dart.shootAmount = 3
                affectBackToPreviousDartShootAmount = null
            }

            speechManager.stopAllVoice()
        } else {
            // total dart amount of a round is 1-3, modify dart
            val earlyRoundResult = ViewHelpers.getRoundItem(this, overRoundFlag = 1, originRoundsScores = this.currentPlayer.scoreGetOfEachRound).toInt()
            if (earlyRoundResult < 0 && GameType.canCheckoutTypes.contains(this.gameName)) {
                this.dart.shootAmount = abs(earlyRoundResult) - 1
            } else {
                this.dart.shootAmount -= 1
            }
            affectBackToPreviousDartShootAmount = this.dart.shootAmount
        }

        val currentPlayerFlag = this.playerFlag
        val currentRoundFlag = this.roundFlag

        if ( this.currentPlayer is CanAffectOthersInterface && affectBackToPreviousDartShootAmount != null ) { // can disturb (freeze and unfreeze) other's records
            affectOtherPlayers(
                signal = LogicSignal.BackToPreviousDart, sourceShootIndex = affectBackToPreviousDartShootAmount, sourcePlayerFlag = currentPlayerFlag, sourceRoundFlag = currentRoundFlag
            )
        }

        // Frozen and dead states are refreshed for the new position before the leg data is
        // processed.
        this.currentPlayer.updateIsFrozenIfNeed(roundFlag = this.roundFlag, shootOrder = this.dart.shootAmount)

        this.currentPlayer.updateIsDeadIfNeed(roundFlag = this.roundFlag, shootOrder = this.dart.shootAmount)

        // * process current player's leg's data
        this.uiFlagInfoSet = this.currentPlayer.processingAfterBackToPreviousDart(
            roundFlag = this.roundFlag, 
            shootOrder = this.dart.shootAmount
        )

        // keep going back over bot darts and darts thrown after the player was frozen or killed
        if (
                this.currentPlayer.playerType == PlayerType.SelfBot ||
                (if (this.currentPlayer.frozenFlag.isFrozen) (this.roundFlag > this.currentPlayer.frozenFlag.roundFlag || this.dart.shootAmount > this.currentPlayer.frozenFlag.shootAmount || this.currentPlayer.frozenFlag.shootAmount == 0)
                else this.currentPlayer.deadFlag.isDead && (this.currentPlayer.deadFlag.killerId != this.currentPlayer.playerId || this.roundFlag > this.currentPlayer.deadFlag.roundFlag || this.dart.shootAmount > this.currentPlayer.deadFlag.shootAmount))) {
            // Recursion keeps stepping back until it reaches a dart that can be undone. It ends at
            // the guards at the top, and the early return means the sound, the page update and the
            // network sends happen only once.
            this.backToPreviousDart(isCodeCancelRoundShoots)
            return
        }
         else {
            if (!isCodeCancelRoundShoots) {
                playSound(fileName = "back")
            }
            this.delegate?.get()?.updateGamePage(logicSignal = LogicSignal.BackToPreviousDart)
            this.clearProgressCheckpoint()
        }

        // Only a self-side player's undo is sent to the watch room. isCodeCancelRoundShoots
        // suppresses the sounds and sends when the code is cancelling round shoots.
        if (PlayerType.selfSidePlayerTypes.contains(this.currentPlayer.playerType) && !isCodeCancelRoundShoots) {
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.BackToPreviousDart)
        }
        if (!isCodeCancelRoundShoots) {
            sendProgressShootsToMatesIfNeed()
        }
        // The bot may shoot again once the undo has finished.
        this.lockAIShoot = false
    }

}

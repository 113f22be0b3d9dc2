package com.obvodor.dartsmind.gameLogic

import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.howManyTimesToReduceToZero
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameProgressCheckpoint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.ShootSpeed
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import java.lang.ref.WeakReference

class GameLogic: ViewModel(), RemotePlayDelegate, PlayerBookDelegate {
    private lateinit var token: String
    val gameName: GameName
    private val judgeBook: JudgeBook
    private lateinit var playerBooks: List<PlayerBook>
    val dart = Dart()
    // Sets of results that may provoke changes in UI
    private lateinit var uiFlagInfoSet: Set<UIFlagInfo>
    private var lockAIShoot = false
    private lateinit var remotePlayManager: RemotePlayManager
    private var heartBeatInterval = 0L
    private var delegate: WeakReference<GameLogicDelegate>? = null
    private lateinit var progressCheckpoint: GameProgressCheckpoint
    private var progressCeaseTime = 0L
    private var onlineGameLegRoughTime = 0L

    private fun checkProgress() {
        val newProgressCheckpoint = GameProgressCheckpoint(token, roundFlag, playerFlag, dart.shootAmount)
        if (newProgressCheckpoint == progressCheckpoint) {
            // Idle time grows by one heartbeat for every beat without progress.
            progressCeaseTime += heartBeatInterval
            // The flag of beginning to notice players that the progress of (probably) the other user is ceased
            when (progressCeaseTime) {
                20000L -> delegate?.get()?.gameProgressCeaseLittleLong1()
                30000L -> delegate?.get()?.gameProgressCeaseLittleLong2()
                150000L -> delegate?.get()?.gameProgressCeaseTooLong()
            }
        }
        // The checkpoint is replaced on every beat, changed or not.
        progressCheckpoint = newProgressCheckpoint

        // Leg time grows on every beat, whether or not progress is made.
        onlineGameLegRoughTime += heartBeatInterval
        // Record the video player id and save the trust info once an online leg runs long
        when (onlineGameLegRoughTime) {
            120000L -> if (!judgeBook.isLegComplete() && judgeBook.vsType == VsType.Internet) {
                agoraManager.recordVideoPayerIdIfNeed()
                saveSelfTrustInfoToDevice()
            }
        }
    }

    /**
     * A leg already flagged to complete takes priority, so no sub-leg transition happens and the
     * leg completes instead.
     */
    private fun completeSubLeg() {
        if (uiFlagInfoSet.map({it.flag}).contains(UIFlag.LegWillComplete)) {
            completeLeg()
            return
        }
        // The cast throws if the current player does not implement HasSubLegInterface, so this is
        // only reached in games that have sub-legs.
        val nextSubLegFlagSet = (currentPlayer as HasSubLegInterface).toNextSubLeg(roundFlag, dart.shootAmount)
        updateUIFlagInfoSetIfNeed(nextSubLegFlagSet, LogicSignal.ToNextSubLeg)
        // Only restart the leg when moving to the next sub-leg did not complete it
        if (!uiFlagInfoSet.map({it.flag}).contains(UIFlag.LegWillComplete)) {
            dart.reset()
            judgeBook.restartCurrentLeg()
        }
        playSound("change_player")
        delegate?.get()?.updateGamePage(LogicSignal.ToNextSubLeg)
        clearProgressCheckpoint()
        // The AI shoot lock is released only after the UI has been updated and the checkpoint
        // cleared.
        lockAIShoot = false
    }

    // To choose when to continue the shoot happened that could be decided by AI or by Remote Player
    private fun continueToAutoPerformIfNeed(lambda: () -> Unit) {
        fun decideDelayTimeAfterThisShoot(shoot: Shoot?): Long {
            val currentUIFlagSet = uiFlagInfoSet.map({it.flag})
            return when (shoot?.shootSpeed) {
                // A bust adds 600 ms, so the shoot that caused it stays visible longer.
                ShootSpeed.Normal -> ShootSpeed.Normal.longValue() + (if (UIFlag.Bust in currentUIFlagSet) 600 else 0)
                ShootSpeed.Faster -> ShootSpeed.Faster.longValue() + (if (UIFlag.Bust in currentUIFlagSet) 600 else 0)
                else -> ShootSpeed.Instant.longValue()
            }
        }

        fun getTheShootJustHappened(): Shoot? {
            // No shoot yet gives null, which leads to the instant delay.
            if (dart.shootAmount == 0) return null
            // The bust info holds a 1-based shoot number, e.g. 2 gives index 1, replacing the
            // latest-shoot index.
            var indexGetFromUIFlagInfoSet = dart.shootAmount - 1
            val infoOfPlayerActionWarning = uiFlagInfoSet.find {
                it.flag == UIFlag.Bust
            }?.info
            infoOfPlayerActionWarning?.let {
                // Go to the shoot that cause the bust
                indexGetFromUIFlagInfoSet = it.toInt() - 1
            }

            // Throws if the index is outside the last round's records.
            return (ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>)[indexGetFromUIFlagInfoSet]
        }

        val shootJustHappened = getTheShootJustHappened()
        // Shoot of the remote player
        if (remotePlayerIsPlaying) {
            val shootJustInputOfBust = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
            // Every shoot of the last round is empty and the game allows input of a whole round
            val shouldInputBecauseOfTheBust = shootJustInputOfBust.all {
                it.multiple == 0 && it.zoneNumber == 0
            } && gameName in GameType.canInputWholeRoundTypes
            // Last whole-round input record, checked again once the delay has passed
            var legFinishInputInfo: InputScoreInfo? = null
            val delayTime = if (shouldInputBecauseOfTheBust) {
                // The instance of scoreGet input interface
                val scoreInputInstance = currentPlayer as? CanInputWholeRoundInterface
                val scoreGetInputInterval = scoreInputInstance?.scoreInputInfoRecords?.let {
                    ViewHelpers.getRoundItem(this, 1, it) as InputScoreInfo
                }
                legFinishInputInfo = scoreGetInputInterval
                // A bust gives 1000 + 1200 = 2200 ms; otherwise the delay scales with the round's
                // score.
                val roundDelayTime = (if (UIFlag.Bust in uiFlagInfoSet.map({it.flag})) 1000L else {
                    val scoreGetEachRound = ViewHelpers.getRoundItem(this, 1, currentPlayer.scoreGetOfEachRound) as Int
                    (howManyTimesToReduceToZero(scoreGetEachRound, 4f) * 16f).toLong()
                }) + 1200
                val wholeRoundInstance = currentPlayer as? CanInputWholeRoundInterface
                // An instant delay is used when no dart has been thrown yet or the last
                // whole-round input was instant.
                if (wholeRoundInstance != null && (dart.shootAmount == 0 ||
                            (ViewHelpers.getRoundItem(this, 1, wholeRoundInstance.scoreInputInfoRecords) as InputScoreInfo)
                                .shootSpeed == ShootSpeed.Instant)) {
                    ShootSpeed.Instant.longValue()
                } else roundDelayTime
            } else decideDelayTimeAfterThisShoot(shootJustHappened)
            delay(delayTime) {
                // Records made under another token are handed to the remote play manager, otherwise continue here
                when {
                    // Work recorded under another token goes to the remote play manager instead of
                    // running the lambda.
                    shouldInputBecauseOfTheBust && legFinishInputInfo != null && legFinishInputInfo?.token != token -> {
                        remotePlayManager.tryToAutomaticallyInputOrShoot(roundFlag, playerFlag, currentPlayer.playerId)
                    }
                    shootJustHappened != null && shouldInputBecauseOfTheBust.not() && shootJustHappened.token != token -> {
                        remotePlayManager.tryToAutomaticallyInputOrShoot(roundFlag, playerFlag, currentPlayer.playerId)
                    }
                    else -> lambda()
                }
            }
        } else if (selfSideBotIsPlaying) {
            delay(decideDelayTimeAfterThisShoot(shootJustHappened)) {
                // A shoot recorded under another token stops the bot here, so the lambda is
                // skipped.
                if (shootJustHappened != null && shootJustHappened.token != token) {
                    zlPrint("token of shootJustHappened is invalid")
                    return@delay
                }
                lambda()
            }
        }
    }
}

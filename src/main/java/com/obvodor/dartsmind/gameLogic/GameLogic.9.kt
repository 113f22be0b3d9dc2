package com.obvodor.dartsmind.gameLogic

import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.speechManager
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.getRoundItem
import com.obvodor.dartsmind.dartsVision.ViewModelFactorySupplier
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScorePreCheckResult
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameLogic.logicHelper.deepCopyShoot
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import java.lang.ref.WeakReference

class GameLogic: ViewModel(), RemotePlayDelegate, PlayerBookDelegate {

    private var delegate: WeakReference<GameLogicDelegate>? = null
    private lateinit var gameName: GameName
    private lateinit var logicId: String
    override var token: String = ""
    private var isActive: Boolean = false
    var uiFlagInfoSet = setOf<UIFlagInfo>()
        private set
    private lateinit var dart: Dart
    private lateinit var judgeBook: JudgeBook
    private lateinit var playerBooks: List<PlayerBook>
    lateinit var remotePlayManager: RemotePlayManager
        private set

    private lateinit var lockProgressShootsFlag: Pair<Int,Int>
    private lateinit var lockAIShootTaskCode: String

    val playerFlag: Int
        get() = judgeBook.getPlayerFlag()

    val remotePlayerIsPlaying: Boolean
        get() = PlayerType.remoteSidePlayerTypes.contains(this.currentPlayer.playerType)

    val remoteUserIds: List<String>
        get() = this.playerBooks.filter { it.playerType == PlayerType.RemoteUser }.map { it.playerId }

    val roundFlag: Int
        get() = judgeBook.getRoundFlag()

    val selfSideBotIsPlaying: Boolean
        get() = this.currentPlayer.playerType == PlayerType.SelfBot

    val useDartsVision: Boolean
        get() = dvMind.connectedLogicId == this.logicId

    /** DartsVision 及投镖的输入应该反映到正确的游戏进度中。 **/

    fun inputScore(inputScoreInfo: InputScoreInfo , userHasConfirmed: Boolean): InputScorePreCheckResult {
        // Rejected silently, with both flags false, while the leg is over, the logic is inactive
        // or interaction is blocked.
        if (judgeBook.isLegComplete() || !this.isActive || this.hasBlockInteractionFlag()) return InputScorePreCheckResult(canShoot = false, canSave = false)
        if (!this.dart.canShoot || this.currentPlayer.frozenFlag.isFrozen() || this.currentPlayer.deadFlag.isDead())
        {
            playSound("invalid")
            return InputScorePreCheckResult(canShoot = false, canSave = false)
        }

        // Three darts can score at most 180 (3 × treble 20), so anything higher is refused
        // outright.
        if (inputScoreInfo.scoreGet > 180) return InputScorePreCheckResult(canShoot = false, canSave = false)

        var canShoot = false
        var canSave = false

        if (userHasConfirmed) {
            canShoot = true
            canSave = acceptInputScore(inputScoreInfo, userHasConfirmed)
        } else {
            // The current player must implement CanInputWholeRoundInterface here, or the cast
            // throws.
            val p = this.currentPlayer as CanInputWholeRoundInterface
            val processingResults = p.preCheckInputScore(inputScoreInfo)
            // A non-empty pre-check result is shown to the user and the score is not taken; it is
            // only accepted when called again with userHasConfirmed true.
            if (processingResults.isNotEmpty()) {
                this.uiFlagInfoSet = processingResults
                delegate?.get()?.updateGamePage(LogicSignal.InputScorePreCheck)
            }
            else {
                canShoot = true
                canSave = acceptInputScore(inputScoreInfo, userHasConfirmed)
            }
        }
        return InputScorePreCheckResult(canShoot = canShoot, canSave = canSave)
    }

    fun inputShoot(shoot: Shoot, isCodeContinuousInput: Boolean, isTheLastCodeInput: Boolean) {
        if (judgeBook.isLegComplete() || !this.isActive || this.hasBlockInteractionFlag()) { playSound("invalid"); return }

        // In sub-leg games without DartsVision, a round left at three darts moves to the next
        // round before this dart is counted, except on the last round or when the sub-leg is about
        // to complete.
        if (GameType.hasSubLegTypes.contains(this.gameName) && !this.useDartsVision && this.dart.shootAmount == 3 && this.roundFlag != this.judgeBook.getMaxRound()) {
            if (!this.uiFlagInfoSet.map { it.flag }.contains(UIFlag.SubLegWillComplete)) {
                this.dart.reset()
                this.setRoundFlag(this.roundFlag + 1)
            }
        }

        if (!this.dart.canShoot || this.currentPlayer.frozenFlag.isFrozen() || this.currentPlayer.deadFlag.isDead()) {
            if (isCodeContinuousInput) {
                if (this.uiFlagInfoSet.map { it.flag }.contains(UIFlag.Bust)) {
                    playSound("bust")
                } else {
                    playSound("invalid")
                }
            } else {
                playSound("invalid")
            }
            zlPrint("Cannot do 'inputShoot (${shoot.multiple}, ${shoot.zoneNumber})': unshootable, or player is frozen / dead.")
            return
        }
        // Flags as they were before this shoot; also used for the caller voice below.
        val currentFlags = this.uiFlagInfoSet.map { it.flag }
        // While a finish, used-up darts or sub-leg completion is pending, no further dart is
        // counted.
        if (!currentFlags.contains(UIFlag.PlayerWillFinishHisGame) && !currentFlags.contains(UIFlag.PlayerUseOutAllDarts) && !currentFlags.contains(UIFlag.SubLegWillComplete)) {
            this.dart.shootDart()
            val processingResults = this.currentPlayer.processingAfterShoot(shoot, this.roundFlag, this.dart.shootAmount)
            if (this.currentPlayer is CanAffectOthersInterface) {
                // The index is zero-based, e.g. 2 for the third dart when shootAmount is 3.
                this.affectOtherPlayers(LogicSignal.ShootDart, this.dart.shootAmount - 1, this.playerFlag, this.roundFlag)?.let {
                    processingResults.add(it)
                }
            }

            // A bust ends the round at once by marking all three darts used.
            if (processingResults.map { it.flag }.contains(UIFlag.Bust)) {
                this.dart.shootAmount = 3
            }
            if (processingResults.map { it.flag }.contains(UIFlag.SubLegWillComplete) && this.currentPlayer.getScore() == 0) {
                delay(200, ViewModelFactorySupplier(25))
            }
            this.updateUIFlagInfoSetIfNeed(processingResults, LogicSignal.ShootDart)

            // The round total is called after the third dart, or when the flags before this shoot
            // already announced a finish or leg completion.
            if (GameType.callerTypes.contains(this.gameName) && (this.dart.shootAmount == 3 || currentFlags.contains(UIFlag.PlayerWillFinishHisGame) || currentFlags.contains(UIFlag.LegWillComplete))) {
                speechManager.scoreGetVoice(getRoundItem(1, this.currentPlayer.getScoreGetOfEachRound()) as Int, this.gameName, this.uiFlagInfoSet, 200)
            }
            delegate?.get()?.updateGamePage(LogicSignal.ShootDart)

            // Same advance as before the shoot, so the next dart starts a new round without
            // waiting for another input.
            if (GameType.hasSubLegTypes.contains(this.gameName) && !this.useDartsVision && this.dart.shootAmount == 3 && this.roundFlag != this.judgeBook.getMaxRound()) {
                if (!this.uiFlagInfoSet.map { it.flag }.contains(UIFlag.SubLegWillComplete)) {
                    this.dart.reset()
                    this.setRoundFlag(this.roundFlag + 1)
                }
            }
            clearProgressCheckpoint()
        } else {
            playSound("invalid")
            zlPrint("Cannot do 'inputShoot (${shoot.multiple}, ${shoot.zoneNumber})': PlayerWillFinishHisGame or PlayerUseOutAllDarts or SubLegWillComplete")
            return
        }
        if (PlayerType.selfSidePlayerTypes.contains(this.currentPlayer.playerType) && !isCodeContinuousInput){
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ShootDart)
        }
        
        // During continuous code input, progress goes to mates only once, after the last code.
        if (!isCodeContinuousInput || isTheLastCodeInput) {
            this.sendProgressShootsToMatesIfNeed()
        }
        // Each scheduling stores a fresh code in lockAIShootTaskCode and hands the same code to
        // the delayed task.
        if (!this.dart.canShoot && this.useDartsVision) {
            val taskCode = ShortUID.uidString()
            this.lockAIShootTaskCode = taskCode
            delay(1400, GameLogicStringThunk(this, taskCode,1))
        }
    }

    override fun isInputScoreInfoMatchProgress(inputScoreInfo: InputScoreInfo): Boolean {
        // Round, player flag and player id must all match; a missing extra never matches.
        if (inputScoreInfo.extra?.roundFlag != this.roundFlag || inputScoreInfo.extra?.playerFlag != this.playerFlag || inputScoreInfo.extra?.playerId != this.currentPlayer.playerId) {
            zlPrint("这一inputScore进度匹配不上了。")
            return false
        }
        return true
    }

    fun isOnlineGameUsingCoins(): Boolean {
        return judgeBook.getVsType() == VsType.Internet && onlineGameManager.data.videoActivator.current != null
    }

    override fun isShootMatchProgress(shoot: Shoot): Boolean {
        if (shoot.extra?.roundFlag != this.roundFlag || shoot.extra?.playerFlag != this.playerFlag || shoot.extra?.playerId != this.currentPlayer.playerId) {
            zlPrint("这一镖进度匹配不上了。${shoot.multiple}, ${shoot.zoneNumber}")
            return false
        }
        return true
    }

    fun lockProgressShoots(rFlag: Int, pFlag: Int) {
        this.lockProgressShootsFlag = rFlag to pFlag
    }

    /**
     * - Parameters:
     *   - sIndex: shoot index from 0 to 2 -> d1 to d3.
     *   - token: guard against overwriting results of other games
     */
    fun modifyVisionShoot(modifiedShoot: Shoot, rFlag: Int, pFlag: Int, sIndex: Int, token: String) {
        // Only applied to the current round and player of this game, and not while autoplay is in
        // charge.
        if (rFlag == this.roundFlag && pFlag == this.playerFlag && this.token == token && !this.autoPlayTakeCharge) {
            val roundBox = getRoundItem(1, this.currentPlayer.getShootRecords()) as Collection<Shoot>
            // The current round must hold at least three records, since positions 0 to 2 are read.
            val newBox = mutableListOf(deepCopyShoot(roundBox.elementAt(0)), deepCopyShoot(roundBox.elementAt(1)), deepCopyShoot(roundBox.elementAt(2)))
            newBox[sIndex] = modifiedShoot

            // Entries equal to Shoot(0, 0) are dropped, so the replacement can hold fewer than
            // three shoots.
            this.replaceCurrentRoundShoots(
                newBox.filter { !isShootEqual(it, Shoot(0, 0)) }.toMutableList()
            )
        } else {
            print("cannot modifyVisionShoot")
        }
    }

    override fun needCancelExistingShoots() { this.cancelCurrentRoundShoots(true) }

    fun processMateShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int) {
        // Each round/player pair is forwarded once; repeats are ignored. lockProgressShoots must
        // have run before, as the pair is lateinit.
        if (this.lockProgressShootsFlag.first != rFlag || this.lockProgressShootsFlag.second != pFlag) {
            this.lockProgressShoots(rFlag, pFlag)
            remotePlayManager.addShoots(shoots)
        }
    }

    public override fun onCleared() {
        zlPrint("gamelogic onCleared")
        delegate?.get()?.gameLogicOnClear()
        super.onCleared()
    }

    override fun onlyKeepFirstXShoots(amount: Int) {
        // Steps back one dart at a time, e.g. from 3 darts to amount 1 takes two steps; it also
        // stops at zero.
        if (this.dart.shootAmount > amount) {
            for (x in 0..<this.dart.shootAmount) {
                this.backToPreviousDart(true)
                if (this.dart.shootAmount == amount || this.dart.shootAmount == 0) break
            }
        }
    }
}

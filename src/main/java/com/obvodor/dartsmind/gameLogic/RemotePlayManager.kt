/*
 * Buffers score inputs and dart-shot groups that arrive from a remote player and replays them
 * through the delegate once the local game progress reaches them. Each add call drops data whose
 * round/player flags are behind the delegate's progress, stamps it with the delegate's token and
 * queues it. The arrival that makes a queue non-empty schedules a deferred pass 100 ms later,
 * which speeds up backlogged items and starts replay if the head matches.
 * tryToAutomaticallyInputOrShoot lets the game trigger replay for a round, player flag and player
 * id, preferring a queued score input over a shot group. Shot replay first reconciles new shots
 * with those already on the board, then plays them on staggered delays while doingAutoShootNow
 * keeps a second group from starting.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.ShootSpeed
import java.lang.ref.WeakReference

class RemotePlayManager {
    /**
     * Queue of shot groups, oldest first; replay reads and removes index 0, and the first shot of
     * a group is what gets matched.
     */
    private var shootGroupArray: MutableList<List<Shoot>> = mutableListOf()
    /**
     * Queue of score inputs, oldest first, consumed from index 0.
     */
    private var inputScoreInfoArray: MutableList<InputScoreInfo> = mutableListOf()
    /**
     * True from the moment a group's delayed shots are scheduled until its last delayed shot runs,
     * so tryToAutomaticallyShoot cannot start an overlapping group.
     */
    private var doingAutoShootNow: Boolean = false
    var delegate: WeakReference<RemotePlayDelegate>? = null


    fun addInputScoreInfo(inputScoreInfo: InputScoreInfo) {

        if (isOutDate(Pair(inputScoreInfo.extra!!.roundFlag, inputScoreInfo.extra!!.playerFlag), delegate!!.get()!!.gameLogicProgress)) {
            /*过时数据, 丢弃*/
            return
        }

        // Replay compares this stamped token with the delegate's current token, so items queued
        // under another token are never played.
        inputScoreInfo.token = delegate?.get()?.token
        inputScoreInfoArray.add(inputScoreInfo)

        // Only the arrival into an empty queue schedules the deferred pass; later arrivals rely on
        // that pending pass or on tryToAutomaticallyInputOrShoot.
        if (inputScoreInfoArray.size == 1) {

            delay(100L) { addInputScoreInfoDeferred(this) }
        }
    }

    fun addShoots(shoots: List<Shoot>) {



        // The first shot's flags decide whether the whole group is stale.
        if (isOutDate(Pair(shoots[0].extra!!.roundFlag, shoots[0].extra!!.playerFlag), delegate!!.get()!!.gameLogicProgress)) {
            /*过时数据, 丢弃*/
            return
        }

        shoots.forEach {
            it.token = delegate?.get()?.token
        }

        shootGroupArray.add(shoots)

        if (shootGroupArray.size == 1) {

            delay(100L) { addShootsDeferred(this) }
        }
    }

    fun clearUnusedData() {
        // Drops every pending item; doingAutoShootNow and delayed shots already scheduled are not
        // touched.
        shootGroupArray = mutableListOf()
        inputScoreInfoArray = mutableListOf()
    }

    fun tryToAutomaticallyInputOrShoot(rFlag: Int, pFlag: Int, playerId: String) {
        var hasInputScoreInfo = false
        var hasShoot = false

        // An item counts only if its extra matches all three values and its token is current; an
        // item without extra never matches.
        hasInputScoreInfo = inputScoreInfoArray.any {
            val isToCheck = it.extra?.let { extra ->
                extra.roundFlag == rFlag && extra.playerFlag == pFlag && extra.playerId == playerId
            } ?: false

            it.token == delegate?.get()?.token && isToCheck
        }

        hasShoot = shootGroupArray.any {
            val item = it[0]

            val isToCheck = item.extra?.let { extra ->
                extra.roundFlag == rFlag && extra.playerFlag == pFlag && extra.playerId == playerId
            } ?: false

            item.token == delegate?.get()?.token && isToCheck
        }

        // Matching only gates the call: replay then starts from the queue head, which need not be
        // the matched item.
        if (hasInputScoreInfo) {
            tryToAutomaticallyInputScore()
        } else if (hasShoot) {
            tryToAutomaticallyShoot()
        }
    }


    /**
     * Compares (round, player) pairs lexicographically: (1,5) against progress (2,0) is stale,
     * (2,1) against (2,3) is stale, (2,3) against (2,3) is kept.
     */
    private fun isOutDate(progress: Pair<Int, Int>, logicProgress: Pair<Int, Int>): Boolean {
        if (progress.first < logicProgress.first) {
            return true
        } else if (progress.first == logicProgress.first) {
            if (progress.second < logicProgress.second) {
                return true
            }
        }
        return false
    }


    
    private fun tryToAutomaticallyInputScore() {

        if (inputScoreInfoArray.size >= 1) {
            automaticallyInputScore(inputScoreInfoArray[0])
        }
    }

    
    private fun tryToAutomaticallyShoot() {
        // Waits while an earlier group is still being played.
        if (shootGroupArray.size >= 1 && !doingAutoShootNow) {
            automaticallyShoot(shootGroupArray[0])
        }
    }

    private fun automaticallyShoot(shoots: List<Shoot>) {
        val delegateRef = delegate ?: return
        val existingShoots = delegateRef.get()!!.existingShoots.filter { it.zoneNumber != 0 }
        var currShoots = shoots.toList()

        // If existing shoot is not empty, we check:
        // Whether the new shoots is all match old shoots, skip to the next player.
        // Whether the new shoots start with at least one old shoot, keep those and play the rest.
        // Otherwise cancel the existing shoots and play all new shoots.
        if (existingShoots.isNotEmpty()) {
            var count = 0

            run loop@{
                // Counts leading existing shots equal to the new shot at the same index, stopping
                // at the first mismatch; indexes past the new group's end are skipped.
                existingShoots.forEachIndexed { index, s ->

                    if (index < currShoots.size) {
                        if (s.isShootEqual(currShoots[index]) ) {
                            count ++
                        } else {
                            return@loop
                        }
                    }
                }
            }


            // With existing [A,B]: new [A,B] gives count 2 and moves on; new [A,B,C] keeps both
            // and plays C; new [A,X] keeps A and plays X. With existing [A,B,C] and new [A,B],
            // everything is cancelled and both replay.
            if (count == existingShoots.size && count == currShoots.size) {
                // They are equal, just move to the next player
                shootGroupArray.removeAt(0)
                delegate!!.get()!!.directToNextPlayer()

                return
            } else if (count >= 1 &&
                (currShoots.size > existingShoots.size || count < currShoots.size)) {
                delegate!!.get()!!.onlyKeepFirstXShoots(count)
                currShoots = currShoots.drop(count)
            } else {
                delegate!!.get()!!.needCancelExistingShoots()
            }
        }

        doingAutoShootNow = true

        var duration: Long = 0
        // Shot i fires after the summed speeds of the shots before it, so the first fires at once;
        // each is played only if token and progress still match when it fires.
        currShoots.forEachIndexed { index, shoot ->
            delay(duration) {
                if (currShoots[index].token == delegate?.get()?.token &&
                    delegate?.get()?.isShootMatchProgress(currShoots[index]) == true
                ) {
                    if (index == currShoots.lastIndex) {
                        doingAutoShootNow = false
                    }
                    delegate?.get()?.autoShoot(currShoots[index])
                } else if (index == currShoots.lastIndex) {
                    doingAutoShootNow = false
                    tryToAutomaticallyShoot()
                }
            }
            duration += shoot.shootSpeed!!.longValue()
        }

        // The group leaves the queue right after scheduling, before any delayed shot has run.
        shootGroupArray.removeAt(0)
    }

    private fun automaticallyInputScore(inputScoreInfo: InputScoreInfo) {
        // The head is removed before the check, so a stale input is discarded and the else branch
        // walks the queue until one is accepted or it is empty.
        inputScoreInfoArray.removeAt(0)

        if (inputScoreInfo.token == delegate?.get()?.token &&
            delegate?.get()?.isInputScoreInfoMatchProgress(inputScoreInfo) == true) {
            delegate?.get()?.autoAcceptScore(inputScoreInfo)
        } else {
            tryToAutomaticallyInputScore()
        }
    }

    companion object {
        private fun addShootsDeferred(remotePlayManager: RemotePlayManager) {

            // If shootGroupArray have new coming shoot, we force all old shoot in shoot-animation speed Instant
            if (remotePlayManager.shootGroupArray.size >= (2)) {
                for (i in 0 until remotePlayManager.shootGroupArray.size ) {
                    if (i == remotePlayManager.shootGroupArray.size - 1) {
                        remotePlayManager.shootGroupArray[i].forEach {
                            it.shootSpeed = ShootSpeed.Faster
                        }
                    } else {
                        remotePlayManager.shootGroupArray[i].forEach {
                            it.shootSpeed = ShootSpeed.Instant
                        }
                    }
                }
            }

            // Replay starts here only when the head group's first shot is current; otherwise it
            // waits for tryToAutomaticallyInputOrShoot.
            if (remotePlayManager.shootGroupArray.size >= 1) {
                val shoot = remotePlayManager.shootGroupArray[0][0]

                if (shoot.token == remotePlayManager.delegate?.get()?.token &&
                    remotePlayManager.delegate?.get()?.isShootMatchProgress(shoot) == true
                ) {
                    remotePlayManager.tryToAutomaticallyShoot()
                }
            }
        }


        private fun addInputScoreInfoDeferred(remotePlayManager: RemotePlayManager) {
            // Same speed-up as for shots: older inputs Instant, the newest Faster.
            if (remotePlayManager.inputScoreInfoArray.size >= 2) {
                for (i in  0 until remotePlayManager.inputScoreInfoArray.size ) {
                    if (i == remotePlayManager.inputScoreInfoArray.size - 1) {
                        remotePlayManager.inputScoreInfoArray[i].shootSpeed = ShootSpeed.Faster
                    } else {
                        remotePlayManager.inputScoreInfoArray[i].shootSpeed = ShootSpeed.Instant
                    }
                }
            }

            if (remotePlayManager.inputScoreInfoArray.size >= 1) {
                val inputScoreInfo = remotePlayManager.inputScoreInfoArray[0]
                if (inputScoreInfo.token == remotePlayManager.delegate?.get()?.token &&
                    remotePlayManager.delegate?.get()?.isInputScoreInfoMatchProgress(inputScoreInfo) == true
                ) {
                    remotePlayManager.tryToAutomaticallyInputScore()
                }
            }
        }
    }
}

package com.obvodor.dartsmind.support

import android.os.Handler
import android.os.Looper
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLMediaPlayer
import kotlin.math.absoluteValue
import kotlin.math.max

class SpeechManager {
    // MARK: - voice

    var voiceInProgress = false//state of foreground voice is playing
    var voiceRT = 0L //ms last voice reminding plays
    /**
     * Each playVoice call stores a fresh code here. Delayed steps compare against it and drop
     * themselves once a newer call or stopAllVoice replaces it.
     */
    var voiceCode = "" //voice play validation code
    private val timer = Handler(Looper.getMainLooper())


    private fun playVoice(soundName: String, soundName2: String? = null, delayTime: Long = 0L) {
        if (!GameSettings.callerOn) {
            return
        }

        fun innerFunc(soundName: String, soundName2: String?, currentCode: String) {
            var avPlayer: ZLMediaPlayer? = null
            // getIdentifier returns 0 for an unknown name, and takeIf turns that into null so no
            // player is created.
            val resId = MyApplication.appContext!!.resources.getIdentifier(soundName, "raw", MyApplication.appContext!!.packageName)
                .takeIf { it > 0 } //Audio
            resId?.let { avPlayer = ZLMediaPlayer.create(MyApplication.appContext!!, it) }
            run {
                // A missing sound clears the busy flag, so absent audio never leaves a voice
                // marked as playing.
                if (avPlayer == null) {
                    voiceInProgress = false ////state of foreground voice is NOT playing.
                    return //cancel playing current, and first foreground voice is done it's duty
                }
            }

            val audioTag = ShortUID.uidString()
            avPlayer?.tag = audioTag
            // Only one foreground voice plays at a time, so every listed player is stopped before
            // the new one is added.
            audioPlayers.forEach {
                it?.stop()
            }
            audioPlayers.add(avPlayer!!)
            val durationMs: Long = avPlayer!!.duration.toLong()

            avPlayer!!.setOnPreparedListener {
                it.start()
            }
            // Release waits one second past the clip length so cleanup never cuts the sound short.
            // The tag removes only this player from the list.
            delay(1000 + durationMs) {
                avPlayer!!.stop()
                avPlayer!!.reset()
                avPlayer!!.release()
                audioPlayers.removeIf { it?.tag == audioTag }
            }


            // Only the single-sound path sets voiceRT and starts the countdown.
            if (soundName2 == null) {
                //play last voice
                voiceRT = durationMs
                startTimer()

                delay(durationMs) {
                    if (currentCode == voiceCode) {
                        //play last voice successfully, and this voice play is still valid
                        voiceInProgress = false ////state of foreground voice is NOT playing.
                    }
                }
            } else {
                //play it by 2 sounds join together
                delay(max(durationMs - 150, 0)) {
                    // This runs 150 ms before the first clip ends, so the two sounds join without
                    // a gap. A 900 ms clip queues the second at 750 ms; clips under 150 ms give 0.
                    if (currentCode == voiceCode) {
                        //play last voice successfully, and this voice play is still valid

                        var avPlayer2: ZLMediaPlayer? = null
                        val resId2 = MyApplication.appContext!!.resources.getIdentifier(soundName2, "raw", MyApplication.appContext!!.packageName)
                            .takeIf { it > 0 } //Audio
                        resId2?.let { avPlayer2 = ZLMediaPlayer.create(MyApplication.appContext!!, it) }

                        if (avPlayer2 == null) {
                            voiceInProgress = false ////state of foreground voice is NOT playing.
                            return@delay //cancel playing current, and first foreground voice is done it's duty
                        }

                        val audioTag2 = ShortUID.uidString()
                        avPlayer2?.tag = audioTag2
                        // The first player is not stopped here, so its tail overlaps the second
                        // sound.
                        audioPlayers.add(avPlayer2!!)


                        val durationMs2: Long = avPlayer2!!.duration.toLong()

                        avPlayer2!!.setOnPreparedListener {
                            it.start()
                        }
                        delay(1000 + durationMs2) {
                            avPlayer2!!.stop()
                            avPlayer2!!.reset()
                            avPlayer2!!.release()
                            audioPlayers.removeIf { it?.tag == audioTag2 }
                        }

                        delay(durationMs2) {
                            if (currentCode == voiceCode) {
                                voiceInProgress = false ////state of foreground voice is NOT playing.
                            }
                        }
                    }
                }
            }
        }


        //start
        val currentCode = ShortUID.uidString()
        voiceCode = currentCode

        voiceInProgress = true

        // A delayed start rechecks the code. A newer voice or stopAllVoice in the meantime cancels
        // it and clears the busy flag.
        if (delayTime > 0) {
            delay(delayTime) {
                if (currentCode == voiceCode) {
                    innerFunc(soundName, soundName2, currentCode)
                } else {
                    voiceInProgress = false
                }
            }
        } else {
            innerFunc(soundName, soundName2, currentCode)
        }
    }


    private fun startTimer() {
        // Clears any earlier countdown so only one chain of 50 ms ticks runs.
        stopTimer()

        // Each run posts a new instance 50 ms later until timerFunc finds voiceRT at 0 and clears
        // the handler; that run posts no other.
        inner class MyRunnable() : Runnable {
            override fun run() {
                val counting = voiceRT > 0
                timerFunc()
                if (counting) timer.postDelayed(MyRunnable(), 50)
            }
        }
        timer.postDelayed(MyRunnable(), 0)
    }

    private fun stopTimer() {
        // Passing null removes every callback on this handler, which ends the whole countdown
        // chain.
        timer.removeCallbacksAndMessages(null)
    }

    private fun timerFunc() {
        // voiceRT 1200 drops by 50 per tick and reaches 0 after 24 ticks; the next tick stops the
        // timer.
        voiceRT = if (voiceRT <= 0) {
            stopTimer()
            0
        } else {
            max((voiceRT - 50), 0)
        }
    }


    fun nextNeedsVoice(nextRemaining: Int, playerAmount: Int, playerType: PlayerType) {
        if (!GameSettings.callerOn) {
            return
        }

        // Captured now so the delayed call is skipped if any voice starts or is stopped meanwhile.
        val code = voiceCode

        // Waits at least 100 ms, and longer while the last voice's countdown is still running.
        delay(max(voiceRT, 100)) {
            //make sure next voice time is already impossible be the current time

            if (code == voiceCode) {
                //time enough and this voice is still valid

                val name: String = if (playerAmount == 1 || playerType == PlayerType.SelfUser) {
                    //single player should say "you've got ..."
                    "you_" + listOf("a", "b", "b1").random()
                } else {
                    "next_" + listOf("a", "a1", "b", "b1", "b2", "c", "c1", "d", "d1").random()
                }

                playVoice(name, "v$nextRemaining", 0)
            }
        }
    }

    /**
     *  play score said audio when player throw dart
     *  app is on caller on state
     */
    fun scoreGetVoice(scoreGet: Int, gameName: GameName, uiFlagInfoSet: Set<UIFlagInfo>, delayTime: Long = 0L) {
        if (!GameSettings.callerOn) {
            return
        }

        val flags = uiFlagInfoSet.map { it.flag }

        // A bust gets no score call.
        if (flags.contains(UIFlag.Bust)) {
            return
        }

        // Picks randomly between the plain clip and its "_b" variant.
        val suffix: String = listOf("", "_b").random()

        if (scoreGet < 0) {
            when (gameName) {
                GameName.HalfIt, GameName.Bermuda -> {
                    val name = "score_halved" + suffix
                    playVoice(name, null, delayTime)
                }

                GameName.Bobs27, GameName.HammerCricket -> {
                    val name1 = "lose" + suffix
                    val name2 = "v${scoreGet.absoluteValue}" + suffix
                    playVoice(name1, name2, delayTime)
                }

                else -> {}
            }
        } else {
            if (scoreGet == 0) {
                // Cricket-type games stay silent on a zero score.
                if (GameType.cricketTypes.contains(gameName)) {
                } else {
                    //score 0 say 'miss'
                    val name = "v0$suffix"
                    playVoice(name, null, delayTime)
                }
            } else {
                val name = "v$scoreGet$suffix"
                playVoice(name, null, delayTime)

                // Applause plays only for 180 in x01 types, Practice170 and CountUp.
                if (scoreGet == 180 && (GameType.x01Types + listOf(GameName.Practice170, GameName.CountUp)).contains(gameName)) {
                    //play 180 applause
                    playSound(name = "applause${listOf("1", "2", "3").random()}")
                }
            }
        }
    }

    fun stopAllVoice() {
        // A new code invalidates pending delayed steps. Players are stopped but stay listed until
        // their scheduled release.
        voiceCode = ShortUID.uidString()
        audioPlayers.forEach {
            it?.let { _ ->
                it.stop()
            }
        }
        voiceInProgress = false //state of current voice is NOT playing.
    }
}

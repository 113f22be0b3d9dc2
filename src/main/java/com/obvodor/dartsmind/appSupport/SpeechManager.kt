/*
 * Speaks darts caller announcements by playing raw audio resources whose names are built from
 * scores and turn state, and only while GameSettings.callerOn is set. The public calls build a
 * resource name and go through playVoice, which stamps a fresh voiceCode. The delayed start,
 * chaining and ending steps compare their captured code to voiceCode, so a newer request or
 * stopAllVoice turns them into no-ops. playVoiceInnerFunc stops the tracked players and plays the
 * resource. It then either starts the voiceRT countdown or chains a follow-up voice, and each
 * player stays in audioPlayers until its release callback.
 */
package com.obvodor.dartsmind.appSupport

import android.os.Handler
import android.os.Looper

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLMediaPlayer

import kotlin.math.abs
import kotlin.math.max

class SpeechManager {
	/**
	 * True from playVoice until the current voice's end callback runs, a resource lookup fails, or
	 * stopAllVoice.
	 */
	var voiceInProgress = false

	/**
	 * Handler on the main looper that drives the 50 ms voiceRT countdown; null when no countdown
	 * runs.
	 */
	private var timer: Handler? = null

	// remaining play time of the current voice in ms
	var voiceRT = 0L

	// identifies the most recent voice request; older delayed requests are dropped
	var voiceCode = ""

	/**
	 * With a positive delayTime the code is checked again when the delay fires, so a request that
	 * has been superseded never plays.
	 */
	private fun playVoice(name: String, backupName: String? = null, delayTime: Long = 0L) {
		if (!GameSettings.callerOn) return

		val code = ShortUID.uidString()

		voiceCode = code
		voiceInProgress = true

		if (delayTime > 0L) {
			delay(delayTime) { playVoiceIfCurrent(code, this, name, backupName) }
		} else {
			playVoiceInnerFunc(name, manager = this, backupName, code)
		}
	}

	fun nextNeedsVoice(nextRemaining: Int, playerAmount: Int, playerType: PlayerType) {
		if (!GameSettings.callerOn) {
			return
		}

		val vCode = voiceCode

		val manager = this

		// Waits for the remaining time of the current voice, at least 100 ms, and speaks only if
		// no newer voice was requested meanwhile.
		delay(max(voiceRT, 100L)) {
			if (vCode == manager.voiceCode) {
				// "you_" is used for a single player or a SelfUser, otherwise "next_"; e.g.
				// nextRemaining 32 could play "next_b" and then "v32".
				val subRemain = if (playerAmount != 1 && playerType != PlayerType.SelfUser) "next_${listOf("a", "a1", "b", "b1", "b2", "c", "c1", "d", "d1").random()}" else "you_${listOf("a", "b", "b1").random()}"
				manager.playVoice("${subRemain}", "v$nextRemaining", 0L)
			}
		}
	}

	fun scoreGetVoice(scoreGet: Int, gameName: GameName, uiFlagInfoSet: Set<UIFlagInfo>, delayTime: Long = 0L) {
		if (!GameSettings.callerOn) {
			return
		}

		val flags = uiFlagInfoSet.map { it.flag }

		if (UIFlag.Bust in flags) return

		val scoreAddedVoiceSuffix = listOf("", "_b").random()

		// Negative scores are spoken only in these four games; e.g. -27 in Bobs27 with suffix "_b"
		// plays "lose_b", then "v27_b".
		if (scoreGet < 0) {
			if (gameName == GameName.HalfIt || gameName == GameName.Bermuda) {
				playVoice("score_halved$scoreAddedVoiceSuffix", null, delayTime)
			} else {
				if (gameName == GameName.Bobs27 || gameName == GameName.HammerCricket) {
					playVoice(
						name = "lose" + scoreAddedVoiceSuffix,
						backupName = "v${abs(scoreGet)}" + scoreAddedVoiceSuffix,
						delayTime = delayTime,
					)
				}
			}
		} else if (scoreGet != 0) {
			playVoice("v${scoreGet}" + scoreAddedVoiceSuffix, null, delayTime)
			if (scoreGet == 180 && gameName in GameType.x01Types.plus(listOf(GameName.Practice170, GameName.CountUp))) {
				playSound("applause${listOf("1", "2", "3").random()}")
			}
		} else if (gameName !in GameType.cricketTypes) {
			playVoice("v0$scoreAddedVoiceSuffix", null, delayTime)
		}
	}

	fun stopAllVoice() {
		// A new code invalidates every pending callback holding the old one; the stopped players
		// stay in the list until their release callbacks run.
		voiceCode = ShortUID.uidString()
		audioPlayers.forEach { it?.stop() }
		voiceInProgress = false
	}

	private fun startTimer() {
		stopTimer()
		timer = Handler(Looper.getMainLooper()).also {
			it.postDelayed(object : Runnable {
				override fun run() {
					timerFunc()
					// After timerFunc calls stopTimer, timer is null, so this repost does nothing
					// and the loop ends.
					timer?.postDelayed(this, 50L)
				}
			}, 0L)
		}
	}

	private fun stopTimer() {
		timer?.removeCallbacksAndMessages(null)
		timer = null
	}

	private fun timerFunc() {
		// Counts down in 50 ms steps; e.g. voiceRT 1200 reaches 0 after 24 ticks, and the 25th
		// tick stops the timer.
		voiceRT = if (voiceRT <= 0L) {
			stopTimer()
			0L
		} else {
			max(voiceRT - 50, 0L)
		}
	}

	companion object {
		private fun playVoiceInnerFunc(
			name: String,
			manager: SpeechManager,
			backupName: String?,
			code: String,
		) {
			var player: ZLMediaPlayer? = null

			val identifier =
				MyApp.appContext.resources.getIdentifier(name, "raw", MyApp.appContext.packageName)

			// getIdentifier returns 0 for a missing resource, so no player is made and the voice
			// ends at once.
			if (identifier > 0) {
				player = ZLMediaPlayer.create(MyApp.appContext, identifier)
			}

			if (player == null) {
				manager.voiceInProgress = false
			} else {
				val uidString = ShortUID.uidString()
				player.tag = uidString
				// stop all running players
				audioPlayers.forEach { it?.stop() }
				audioPlayers.add(player)

				val duration = player.duration.toLong()
				player.setOnPreparedListener { it.start() }

				// Release waits one second past the duration.
				delay(1000 + duration) { releaseAndRemoveTaggedPlayer(uidString, player) }

				// Only a voice with no follow-up sets voiceRT, so nextNeedsVoice waits on this
				// duration.
				if (backupName == null) {
					manager.voiceRT = duration
					manager.startTimer()
					delay(duration) { endVoiceOnCompletion(code, manager) }
				} else {
					// start the follow-up voice shortly before this one ends
					delay(max(duration - 150, 0L)) { playLoadedVoice(code, manager, backupName) }
				}
			}
		}

		private fun playVoiceIfCurrent(code: String, manager: SpeechManager, name: String, backupName: String?) {
			if (code == manager.voiceCode) {
				playVoiceInnerFunc(name, manager, backupName, code)
			} else {
				manager.voiceInProgress = false
			}
		}

		private fun releaseAndRemoveTaggedPlayer(tag: String, player: ZLMediaPlayer) {
			player.stop()
			player.reset()
			player.release()
			audioPlayers.removeIf { it?.tag == tag }
		}

		private fun endVoiceOnCompletion(code: String, manager: SpeechManager) {
			if (code == manager.voiceCode) {
				manager.voiceInProgress = false
			}
		}

		private fun releaseAndRemovePlayer(tag: String, player: ZLMediaPlayer) {
			player.stop()
			player.reset()
			player.release()
			audioPlayers.removeIf { it?.tag == tag }
		}

		private fun endVoiceIfCurrent(code: String, manager: SpeechManager) {
			if (code == manager.voiceCode) {
				manager.voiceInProgress = false
			}
		}

		/**
		 * Unlike playVoiceInnerFunc, this does not stop running players, so the chained voice
		 * overlaps the first one's last 150 ms.
		 */
		private fun playLoadedVoice(code: String, manager: SpeechManager, name: String) {
			if (code == manager.voiceCode) {
				var player: ZLMediaPlayer? = null
				val identifier = MyApp.appContext.resources.getIdentifier(name, "raw", MyApp.appContext.packageName)
				if (identifier > 0) {
					player = ZLMediaPlayer.create(MyApp.appContext, identifier)
				}

				if (player != null) {
					val uidString = ShortUID.uidString()
					player.tag = uidString
					audioPlayers.add(player)

					val duration = player.duration.toLong()
					player.setOnPreparedListener { it.start() }

					delay(1000 + duration) { releaseAndRemovePlayer(uidString, player) }
					delay(duration) { endVoiceIfCurrent(code, manager) }
				} else {
					manager.voiceInProgress = false
				}
			}
		}
	}
}

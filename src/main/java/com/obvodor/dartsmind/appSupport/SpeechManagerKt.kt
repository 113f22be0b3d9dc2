/*
 * Holds the shared SpeechManager and the player list it tracks.
 */
@file:JvmName("SpeechManagerKt")

package com.obvodor.dartsmind.appSupport

import com.obvodor.dartsmind.zlSupport.ZLMediaPlayer

val speechManager = SpeechManager()

internal val audioPlayers = mutableListOf<ZLMediaPlayer?>()

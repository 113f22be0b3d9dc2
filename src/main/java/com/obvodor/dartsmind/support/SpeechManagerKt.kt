/*
 * Holds the shared list of open media players and one SpeechManager instance.
 */
@file:JvmName("SpeechManagerKt")

package com.obvodor.dartsmind.support

import com.obvodor.dartsmind.zlSupport.ZLMediaPlayer

/**
 * SpeechManager stops all entries before a voice starts and removes released ones by tag.
 */
internal val audioPlayers: MutableList<ZLMediaPlayer?> = mutableListOf()


val speechManager = SpeechManager()

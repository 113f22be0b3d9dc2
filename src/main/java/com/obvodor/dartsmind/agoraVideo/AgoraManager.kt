package com.obvodor.dartsmind.agoraVideo

/**
 * One process-wide instance, created when this file's top-level declarations first load.
 */
val agoraManager = AgoraManager()

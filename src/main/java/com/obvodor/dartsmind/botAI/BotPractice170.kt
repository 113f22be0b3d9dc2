/*
 * Practice170 bot reuses the X01 bot behaviour with no changes.
 */
package com.obvodor.dartsmind.botAI

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class BotPractice170(gameName: GameName): BotX01(gameName)

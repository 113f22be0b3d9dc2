package com.obvodor.dartsmind.gameLogic.logicHelper

import java.util.Date

/**
 * @param date record the leg date
 * @param legUid used for distinct the leg position relative the the game
 */
data class LegDate(val date: Date, val legUid: String) {
}

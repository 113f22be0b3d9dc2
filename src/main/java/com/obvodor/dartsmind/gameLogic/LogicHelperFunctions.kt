/*
 * Shared helpers for the game screens: a factory that turns a GameName into the matching
 * PlayerBook subclass, builders for the uppercase game title and for the leg, set and round
 * progress labels, and an equality check for Shoot values. The functions keep no state. Each
 * result depends only on its arguments, plus the current ZLDevice.orientation for the title.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.ZLDevice

// A 0-based index into the player books, and a 1-based round number.
typealias PlayerID = Int
typealias RoundFlag = Int

/**
 * Chooses the PlayerBook subclass by gameName and passes every argument through unchanged. Any
 * game in GameType.x01Types is matched first, before the single-name checks. A gameName with no
 * branch of its own falls back to PlayerBookCountUp, the same class CountUp uses, so an unlisted
 * game still gets a book instead of failing.
 */
fun createPlayerBook(playerId: String, playerName: String, localHandicapString: String, gameName: GameName, playerAmount: Int, gameInfoString: String?, vsType: VsType): PlayerBook {

    return if(GameType.x01Types.contains(gameName)) {
        PlayerBookX01(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.StandardCricket) {
        PlayerBookCricket(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.NoScoreCricket) {
        PlayerBookNoScoreCricket(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Tactic) {
        PlayerBookTactic(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.RandomCricket) {
        PlayerBookRandomCricket(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.CutThroat) {
        PlayerBookCutThroat(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.JDC) {
        PlayerBookJDC(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.AroundTheClock) {
        PlayerBookATC(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Checkout41to60) {
        PlayerBook41to60(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Catch40) {
        PlayerBookCatch40(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.NineDartsDoubleOut) {
        PlayerBook9DartsDoubleOut(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Practice99) {
        PlayerBookPractice99(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.RoundTheWorld) {
        PlayerBookRTW(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Bobs27) {
        PlayerBookBobs27(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.RandomCheckout) {
        PlayerBookRandomCheckout(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Practice170) {
        PlayerBook170(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.CricketCountUp) {
        PlayerBookCricketCountUp(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.CountUp) {
        PlayerBookCountUp(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.HammerCricket) {
        PlayerBookHammerCricket(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.HalfIt) {
        PlayerBookHalfIt(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Killer) {
        PlayerBookKiller(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Shanghai) {
        PlayerBookShanghai(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Gotcha) {
        PlayerBookGotcha(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else if (gameName == GameName.Bermuda) {
        PlayerBookBermuda(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    } else {
        PlayerBookCountUp(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType)
    }

}

/**
 * NineDartsDoubleOut always gets the abbreviated name. Any other game gets it only when autoAbbr
 * is true and ZLDevice.orientation equals 1, and otherwise gets the full name. Both strings come
 * from GameSettings with the same arguments and are uppercased.
 */
fun gameNameStringInGamePage(gameName: GameName, gameInfoString: String?, vsType: VsType, autoAbbr: Boolean): String {

    return if (gameName == GameName.NineDartsDoubleOut) GameSettings.getAbbrGameNameString(gameName, gameInfoString, vsType).uppercase()
    else if (ZLDevice.orientation == 1 && autoAbbr) GameSettings.getAbbrGameNameString(gameName, gameInfoString, vsType).uppercase()
    else GameSettings.getGameNameString(gameName, gameInfoString, vsType).uppercase()

}

/**
 * With the sets format, setFlag 2 and legFlag 3 give "LEG3 / S2". Any other format ignores setFlag
 * and gives "LEG 3", with a space after LEG.
 */
fun getProgressText(matchMode: MatchMode, setFlag: Int, legFlag: Int): String {
    return when (matchMode.type) {
        MatchModeType.SetsFormat ->   "LEG${legFlag} / S${setFlag}"
        else ->  "LEG $legFlag"
    }
}

/**
 * Puts the round in front of the same progress text. For example, roundFlag 4, legFlag 3 and
 * setFlag 2 give "R4,  LEG3 / S2" with the sets format and "R4,  LEG 3" otherwise, each with two
 * spaces after the comma.
 */
fun getProgressWithRoundText(matchMode: MatchMode, setFlag: Int, legFlag: Int, roundFlag: Int): String {
    return when(matchMode.type){
        MatchModeType.SetsFormat -> "R${roundFlag},  LEG${legFlag} / S${setFlag}"
        else -> "R${roundFlag},  LEG ${legFlag}"
    }
}

/**
 * Two shots count as equal only when multiple, zoneNumber and zoneCode all match. No other Shoot
 * field is compared, so shots that differ elsewhere are still equal here.
 */
fun Shoot.isShootEqual(shootB: Shoot): Boolean {
    return this.multiple == shootB.multiple
            && this.zoneNumber == shootB.zoneNumber
            && this.zoneCode == shootB.zoneCode
}

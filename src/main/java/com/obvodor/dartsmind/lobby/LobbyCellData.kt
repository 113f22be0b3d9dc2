/*
 * Turns one lobby entry, a redis key and value pair, into ready-to-show fields for a lobby cell.
 * The key is split on "|" and the value on "##". The value's first part is game info that
 * GameInfoParser and GameSettings read. Its second part holds flags, split further on "|" and ",".
 * Properties are set in declaration order, so the init block runs only after gameName and
 * gameInfoString already hold values.
 */
package com.obvodor.dartsmind.lobby

import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.GameInfoParser

/**
 * Construction throws IndexOutOfBoundsException if the key has fewer than six "|" parts, the value
 * has no "##", or the flag part has no "|".
 */
data class LobbyCellData(val redisKey: String, val redisValue: String) {
    // 分割 redisKey 成多个部分
    private val redisKeyComponents = redisKey.split("|")

    // 分割 redisValue 成多个部分
    private val redisValueComponents = redisValue.split("##")

    // 解析 redisKey 的每个部分
    val coinsAmount: Double? = redisKeyComponents[0].removePrefix("lobby").toDoubleOrNull()
    val roomId: String = redisKeyComponents[2]
    val zlUID: String = redisKeyComponents[3]
    val creatorId: String = redisKeyComponents[5]

    // 解析 redisValue 的每个部分
    val gameInfoString: String = redisValueComponents[0]

    val creatorName = GameInfoParser.getCreatorName(gameInfoString)

    // 游戏名字
    val gameName: GameName = GameInfoParser.getGameName(gameInfoString)

    // 游戏名字（可直接显示）
    val gameNameString: String =
        if (gameName == GameName.Gotcha)
        // Gotcha 的游戏名字要将"-"换成换行
            GameSettings.getGameNameString(gameName, gameInfoString, VsType.Internet).replace(
                "-", "\n"
            )
        else
            GameSettings.getGameNameString(gameName, gameInfoString, VsType.Internet)

    // 可能包含"emptyPlayerId"
    val playerIds: List<String> = GameInfoParser.getAllPlayerIds(gameInfoString)

    val userIds: List<String> = GameInfoParser.getAllUserIds(gameInfoString)

    val playerNames: List<String> = GameInfoParser.getAllPlayerNames(gameInfoString)

    var settingString: String = ""

    // 赛制
    private val matchMode: MatchMode =
        GameSettings.getMatchMode(gameName, 2, gameInfoString)

    /**
     * Newlines become ", " so the text fits on one line, e.g. "a\nb" gives "a, b"; the value is
     * empty when the type is NoMatch.
     */
    val matchSettingString: String =
        if (matchMode.type != MatchModeType.NoMatch) matchMode.text.replace("\n", ", ") else ""

    // redisValue 的附加信息部分
    private val extraInfoString: String = redisValueComponents[1]

    // 将 extraInfoString 按【'|'】分割
    private val extraInfoArray = extraInfoString.split("|")

    // 分割 extraInfoArray[0] 成多个布尔值
    val isSupportVideoArray = extraInfoArray[0].split(",").map { it == "1" }

    // 是否在比赛中
    val isGameStarted: Boolean = extraInfoArray[1] == "1"

    /**
     * settingString stays empty when no main activity is attached, because the setting text needs
     * a Context.
     */
    init {
        // 解析 settingString
        MyApp.mainActivity?.baseContext?.let {
            settingString = GameSettings.getSettingString(
                it, gameName, gameInfoString, true, false
            ).replace("\n", ", ")
        }
    }

    /**
     * Recomputed on every read; a room counts as full once no player slot holds "emptyPlayerId".
     */
    val isFull: Boolean
        get() = !playerIds.contains("emptyPlayerId")
}

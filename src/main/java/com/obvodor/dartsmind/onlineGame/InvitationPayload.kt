/*
 * Builds an online-game invitation from a fresh message code and one pipe-delimited string. That
 * string holds the player ids and names, the creator, the game name and the match mode, then
 * fields specific to the chosen game. The constructor reads each setting from GameSettings and
 * saves the message code on the device. Problems such as no login or an unsupported game go into
 * errorString rather than throwing, but a null required setting or a null X01 handicap does throw.
 * The finished object goes out as JSON through toJsonString and is rebuilt with fromJsonString.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.LCUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.ShortUID

class InvitationPayload {

    /**
     * Short id created once per invitation; the same value is handed to saveMsgCodeToDevice.
     */
    val messageCode: String
    var gameInfoString = ""
    /**
     * Stays null on a normal build; holds a message when no user is logged in or the game has no
     * online mode.
     */
    var errorString: String? = null


    constructor(playerInfoArray: List<PlayerInfo>,
                creatorInfo: PlayerInfo,
                gameName: GameName,
                handicapString: String? = null
    ) {
        messageCode = ShortUID.uidString()
        gameInfoString = ""
        // Saving happens before any check, so the code is stored even when errorString ends up
        // set.
        onlineGameManager.saveMsgCodeToDevice(messageCode)


        // A missing login only records an error; the rest of the payload is still built.
        if (LCUser.currentUser() == null) {
            errorString = "not login yet"
        }
        val playerIdsString = stringArrayToString(playerInfoArray.map {
            it.id
        })
        val playerNamesString =
            stringArrayToString(playerInfoArray.map { removeInvalidNameCharacters(it.name)})
        val creatorId = creatorInfo.id
        val creatorName = removeInvalidNameCharacters(creatorInfo.name)

        val gameNameString = gameName.value
        val matchMode = GameSettings.getMatchMode(gameName = gameName, playerAmount = playerInfoArray.size)
        // The three numbers are joined with no separator: type 1, first to 2 sets and first to 3
        // legs give "M123".
        val matchModeString =
            "M" + matchMode.type.intValue.toString() + matchMode.firstToXSets.toString() + matchMode.firstToXLegs.toString()

        // This local shadows the property, so every branch below writes the local and the property
        // is set only at the end.
        var gameInfoString = ""

        // Fields shared by all games, joined with '|'; game specific fields follow
        gameInfoString =
            "${playerIdsString}|${playerNamesString}|${creatorId}|${creatorName}|${gameNameString}|${matchModeString}"
        // Not every branch writes the round limit: HammerCricket, HalfIt, Shanghai and Bermuda
        // leave the R_ field out.
        val maxRound = GameSettings.getMaxRound(gameName)
        // Each branch appends its own fields in a fixed order, and the string carries no field
        // names, so a field's position is its meaning.
        when (gameName) {
            GameName.GameX01 -> {
                val x01ValueString = GameSettings.OnlineSetting.x01Value

                val inModeString =
                    "In_" + GameSettings.getInMode(gameName = gameName)!!.value
                val outModeString =
                    "Out_" + GameSettings.getOutMode(gameName = gameName)!!.value
                // Writes 1 only when the setting is exactly true; false or null gives 0.
                val showCheckoutString =
                    "ShowCheckout_" + (if (GameSettings.getIsShowCheckoutGuide(gameName) == true) 1 else 0).toString()
                val continuePlayString = "ContinuePlay_0"
                // WholeRound input is sent as 2 and every other mode as 1.
                val scoreInputModeString = "InputMode_" + (if (
                    (
                        GameSettings.getScoreInputMode(gameName, null)
                    ).equals(ScoreInputMode.WholeRound)
                ) {
                    2
                } else {
                    1
                }).toString()


                // handicapString is required here: a null value throws, so X01 invitations must be
                // given one.
                gameInfoString =
                    "${gameInfoString}|${x01ValueString}|${inModeString}|${outModeString}|R_${maxRound}|${showCheckoutString}|${continuePlayString}|${scoreInputModeString}|${handicapString!!}"

            }

            GameName.StandardCricket -> {
                gameInfoString =
                    "${gameInfoString}|R_${maxRound}|Overkill_${if (GameSettings.getIsOverkill(gameName, null)) 1 else 0}|ContinuePlay_0"

            }


            GameName.NoScoreCricket -> {
                val orderModeString =
                    GameSettings.getOrderMode(gameName = gameName)

                // The zone list is computed at this point and written into the string as a single
                // field.
                val zonesString =
                    stringArrayToString(GameSettings.generateNoScoreCricketZones().map {
                        it.toString()
                    })

                gameInfoString =
                    "${gameInfoString}|${orderModeString}|${zonesString}|R_${maxRound}|ContinuePlay_0"

            }

            GameName.Tactic -> {
                // A missing through-to setting for Tactic throws here.
                val throughTo = GameSettings.getThroughTo(gameName)!!
                val trtacticModeString =
                    if (GameSettings.getTacticIsSlop()) 1 else 0

                gameInfoString =
                    "${gameInfoString}|${throughTo}|${trtacticModeString}|R_${maxRound}|Overkill_${if (GameSettings.getIsOverkill(gameName, null)) 1 else 0}|ContinuePlay_0"
            }

            GameName.RandomCricket -> {
                val randomCricketRandomModeString =
                    GameSettings.getRandomCricketRandomMode()
                val randomCricketsZonesString =
                    stringArrayToString(GameSettings.generateRandomCricketZones().map {
                        it.toString()
                    })

                gameInfoString =
                    "${gameInfoString}|${randomCricketRandomModeString}|${randomCricketsZonesString}|R_${maxRound}|Overkill_${
                        if (GameSettings.getIsOverkill(gameName, null)
                        ) 1 else 0
                    }|ContinuePlay_0"
            }

            GameName.CutThroat -> {
                val orderModeString =
                    GameSettings.getOrderMode(gameName = gameName)

                val cutThroatZonesString =
                    stringArrayToString(GameSettings.generateCutThroatZones().map {
                        it.toString()
                    })

                gameInfoString =
                    "${gameInfoString}|${orderModeString}|${cutThroatZonesString}|R_${maxRound}|Overkill_${if (GameSettings.getIsOverkill(gameName, null)) 1 else 0}|ContinuePlay_0"

            }

            GameName.HammerCricket -> {
                val sectionModeString =
                    GameSettings.getSectionMode(gameName = gameName)!!
                val orderModeString =
                    GameSettings.getOrderMode(gameName = gameName)

                val hammerCricketZonesString =
                    stringArrayToString(GameSettings.generateHammerCricketZones().map {
                        it.toString()
                    })

                gameInfoString =
                    "${gameInfoString}|${orderModeString}|${hammerCricketZonesString}|${sectionModeString}"
            }


            GameName.HalfIt -> {
                val orderModeString =
                    GameSettings.getOrderMode(gameName = gameName)

                val halfItZonesString =
                    stringArrayToString(GameSettings.generateHalfItZones().map {
                        it.toString()
                    })

                gameInfoString =
                    "${gameInfoString}|${orderModeString}|${halfItZonesString}"

            }

            GameName.Killer -> {
                val numberOfLivesString =
                    GameSettings.getKillerLifeAmount()
                val sectionModeString =
                    GameSettings.getSectionMode(gameName = gameName)!!
                val isAutomaticString =
                    if (GameSettings.getKillerIsAutomatic()) 1 else 0
                val hitYourOpponentOnlyWhenYouHaveKillerModeString =
                    GameSettings.getKillerHitSelfNumberMode()
                // The number list is sized by how many players are in the invitation.
                val numbersString =
                    stringArrayToString(GameSettings.generateKillerNumbers(playerInfoArray.size).map {
                        it.toString()
                    })


                gameInfoString =
                    "${gameInfoString}|${sectionModeString}|${numbersString}|R_${maxRound}|${numberOfLivesString}|${isAutomaticString}|${hitYourOpponentOnlyWhenYouHaveKillerModeString}"

            }

            GameName.Shanghai -> {
                val orderModeString =
                    GameSettings.getOrderMode(gameName = gameName)

                val shanghaiZonesString =
                    stringArrayToString(GameSettings.generateShanghaiZones().map {
                        it.toString()
                    })

                gameInfoString =
                    "${gameInfoString}|${orderModeString}|${shanghaiZonesString}"

            }

            GameName.Bermuda -> {
                val orderModeString =
                    GameSettings.getOrderMode(gameName = gameName)

                val bermudaZonesString =
                    stringArrayToString(GameSettings.generateBermudaZones().map {
                        it.toString()
                    })

                gameInfoString =
                    "${gameInfoString}|${orderModeString}|${bermudaZonesString}"
            }

            GameName.Gotcha -> {
                // No game string exists yet, so null is passed together with VsType.Internet.
                val gotchaGoalScore =
                    GameSettings.getGotchaGoalScore(gameInfoString = null, vsType = VsType.Internet)
                val inModeString =
                    "In_" + GameSettings.getInMode(gameName = gameName)!!.value
                val outModeString =
                    "Out_" + GameSettings.getOutMode(gameName = gameName)!!.value
                gameInfoString =
                    "${gameInfoString}|${gotchaGoalScore}|R_${maxRound}|${inModeString}|${outModeString}"

            }

            else -> {
                // Unsupported games get an empty info string and an error message instead of an
                // exception.
                errorString = "online mode is not available for this game"
                gameInfoString = ""
            }
        }

        // Copies the local result into the property; without this the property would keep the
        // empty value set in the constructor.
        this.gameInfoString = gameInfoString

    }

    /**
     * Gson writes the backing fields messageCode, gameInfoString and errorString.
     */
    fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        /**
         * Gson fills the fields straight from the JSON without running the constructor, so no new
         * message code is generated or saved.
         */
        fun fromJsonString(jsonString: String): InvitationPayload {
            val gson = Gson()

            val type = object : TypeToken<InvitationPayload>() {}.type


            return gson.fromJson(jsonString, type)
        }
    }

}

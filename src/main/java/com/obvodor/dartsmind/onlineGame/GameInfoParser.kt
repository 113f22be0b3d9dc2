/*
 * Reads and rewrites a game-info string made of "|"-separated fields, several of which are
 * ","-separated lists with one entry per player. Field 0 holds player ids, 1 player names, 2 the
 * creator id, 3 the creator name and 4 the game-name value. Field 7 is replaced for
 * changeable-zone games and Killer, and field 13 holds per-player handicaps for x01 games. Every
 * function re-splits the whole string on each call, so no state is kept between calls. The
 * accepted-mates update filters fields 0, 1 and 13 with one rule, so index i in each list still
 * describes the same player.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.LCUser
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerId

class GameInfoParser {
    // TODO: IMPORTANT make parser class able to catch all exceptions(null, wrong type, array size) , and parse String differently for different game. And Move parameterIndex to GameName


    companion object {
        /**
         * Splits on "|", replaces field 7 for games in GameType.hasChangeableZonesTypes and for
         * Killer, and joins the fields again. For any other game the fields come back unchanged.
         * Field 7 must exist, so the string needs at least eight fields.
         */
        fun updateGameInfoString(gameInfoString: String, gameName: GameName, updatedPart: String): String {
            val newGameInfoString = gameInfoString.split("|").toMutableList()
            if (GameType.hasChangeableZonesTypes.contains(gameName)) {
                // Change zone at the 8th parameter
                newGameInfoString[7] = updatedPart
            } else if (gameName == GameName.Killer) {
                newGameInfoString[7] = updatedPart
            }
            // Using the index rather than an empty accumulator to pick the first part keeps an
            // empty leading field, so ["", "b"] joins back to "|b".
            return newGameInfoString.foldIndexed("") { index, acc, part -> if (index == 0) part else "$acc|$part"}
        }

        /**
         * Keeps only the creator and ids in acceptedMateIds in the id and name lists, in their
         * original order, and does the same for the handicap list of x01 games. Example: ids
         * "a,b,c", creator a, accepted [c] gives field 0 "a,c", and names and handicaps are kept
         * at positions 0 and 2. The name and handicap lists must be at least as long as the id
         * list.
         */
        fun updateGameInfoString(originalGameInfoString: String, acceptedMateIds: List<String>): String {
            // return acceptedGameInfoString
            val gameInfoString = originalGameInfoString.split("|").toMutableList()
            val gameName: GameName = getGameName(originalGameInfoString)
            val playerIds = getAllPlayerIds(originalGameInfoString)
            val playerNames = getAllPlayerNames(originalGameInfoString)
            val creatorId = getCreatorId(originalGameInfoString)

            // keep only the creator and the accepted mates
            var newPlayerIds = ""
            var newPlayerNames = ""
            for (i in playerIds.indices) {
                // The same test is repeated for the handicaps, so all three filtered lists keep
                // the same positions.
                if (playerIds[i] == creatorId || acceptedMateIds.contains(playerIds[i])) {
                    newPlayerIds = if (newPlayerIds.isEmpty()) playerIds[i] else "$newPlayerIds,${playerIds[i]}"
                    newPlayerNames = if (newPlayerNames.isEmpty()) playerNames[i] else "$newPlayerNames,${playerNames[i]}"
                }
            }
            gameInfoString[0] = newPlayerIds
            gameInfoString[1] = newPlayerNames

            // only deal with x01 types
            if (GameType.x01Types.contains(gameName)) {
                val handicaps = gameInfoString[13].split(",")
                var newHandicaps = ""
                for (i in playerIds.indices) {
                    if (playerIds[i] == creatorId || acceptedMateIds.contains(playerIds[i])) {
                        newHandicaps = if (newHandicaps.isEmpty()) handicaps[i] else "$newHandicaps,${handicaps[i]}"
                    }
                }
                gameInfoString[13] = newHandicaps
            }
            return gameInfoString.fold("") { acc, part -> if (acc == "") part else "$acc|$part"}
        }


        /**
         * Gives every player id except the signed-in user's objectId, and gives all ids when no
         * user is signed in. MutableList.remove drops only the first matching entry.
         */
        private fun getMateIds(gameInfoString: String): List<String> {
            val mateIds = getAllPlayerIds(gameInfoString).toMutableList()
            val currentUserId = LCUser.currentUser()?.objectId
            currentUserId?.let{
                mateIds.remove(currentUserId)
            }
            return mateIds
        }


        fun getAllPlayerIds(gameInfoString: String): List<String> {
            return gameInfoString.split("|")[0].split(",")
        }

        fun getAllPlayerNames(gameInfoString: String): List<String> {
            return gameInfoString.split("|")[1].split(",")
        }


        /**
         * Keeps, in player order, only the ids that PlayerId.isUserId accepts.
         */
        fun getAllUserIds(gameInfoString: String): List<String> {
            val allPlayers = getAllPlayerIds(gameInfoString)
            return allPlayers.fold(listOf()) { acc, playerId ->
                if (PlayerId.isUserId(playerId)) acc + playerId else acc
            }
        }

        fun getCreatorId(gameInfoString: String): String {
            return gameInfoString.split("|")[2]
        }

        fun getCreatorName(gameInfoString: String): String {
            return gameInfoString.split("|")[3]
        }

        /**
         * Picks the first GameName whose value contains field 4. It falls back to NotSupported
         * when no value matches.
         */
        fun getGameName(gameInfoString:String): GameName {
            val gameName2IntValue: String = gameInfoString.split("|")[4]
            return GameName.values().find {  it.value.contains(gameName2IntValue) } ?: GameName.NotSupported
        }

        /**
         * For x01 games returns field 13 split by commas. For any other game it returns one empty
         * string per player id, so callers can index by player position in both cases.
         */
        fun getHandicapStringArray(gameInfoString: String): List<String> {
            val gameName = getGameName(gameInfoString)
            val playerNumber = getAllPlayerIds(gameInfoString).size
            if (GameType.x01Types.contains(gameName))
                return gameInfoString.split("|")[13].split(",")
            else {
                return List(playerNumber,{""})
            }
        }

        /**
         * Starts from the ids without the signed-in user and keeps those PlayerId.isMateUserId
         * accepts.
         */
        fun getMateUserIds(gameInfoString: String): List<String> {
            return getMateIds(gameInfoString).fold(listOf()) { acc, mateId ->
                if(PlayerId.isMateUserId(mateId)) acc + mateId  else acc
            }
        }

        /**
         * Returns the name at each position whose id is among the mate user ids, in player order.
         * Each duplicate id adds its own name.
         */
        fun getMateUserNames(gameInfoString: String): List<String> {
            val mateUserIds = getMateUserIds(gameInfoString)
            val allPlayerIds = getAllPlayerIds(gameInfoString)
            val allPlayerNames = getAllPlayerNames(gameInfoString)
            return allPlayerIds.foldIndexed(listOf<String>()) { index, acc, playerId ->
                if(mateUserIds.contains(playerId)) acc.plus(allPlayerNames[index]) else acc
            }
        }


    }

}

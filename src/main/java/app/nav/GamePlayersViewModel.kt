/*
 * Holds one game's player selection. The init block sets the background colour and player limits
 * from the game type, then loads the saved hyphen-joined id list from shared preferences. It keeps
 * only ids this device owns and, without a pro account, also drops bots and local players above 4.
 * savePlayerIds writes the list back in the same format, and onCleared calls it, so the choice
 * persists when the view model is discarded.
 */
package app.nav

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLColor

class GamePlayersViewModel(val gameName: GameName): ViewModel() {
    val prefKeyPrefix = "defaultPlayerIdsFor"
    var backgroundColor = ZLColor.redSoft
    var minPlayers = 1
    var maxPlayers = 6
    var playerIds = mutableListOf<String>()
    /**
     * The LiveData is only created the first time uiFlagInfo is read.
     */
    val uiFlagInfoLazy = lazy { MutableLiveData<UIFlagInfo>() }
    val uiFlagInfo: MutableLiveData<UIFlagInfo>
        get() = uiFlagInfoLazy.value

    // X01 handicaps by player id, shown on the avatars and passed to the game
    val handicaps = mutableMapOf<String, Any?>()

    // the fewest players this game can start with
    val playerCount: Int
        get() = minPlayers

    init {
        if (GameType.x01Types.contains(gameName)) backgroundColor = ZLColor.redSoft
        else if (GameType.cricketTypes.contains(gameName)) backgroundColor = ZLColor.blackSoft
        else if (GameType.practiceTypes.contains(gameName)) backgroundColor = ZLColor.yellowSoft
        else if (GameType.partyTypes.contains(gameName)) backgroundColor = ZLColor.blackSoftWarm
        else backgroundColor = ZLColor.redSoft
        // These branches are else-if, so only the first match applies: Killer and Shanghai need 2
        // players, CutThroat needs 2, other cricket games need 1, and one-player games are capped
        // at 1. Every other game keeps the 1 to 6 defaults.
        if (listOf(GameName.Killer, GameName.Shanghai).contains(gameName)) minPlayers = 2
        else if (GameType.cricketTypes.contains(gameName)) minPlayers = if (gameName == GameName.CutThroat) 2 else 1
        else if (GameType.onePlayerTypes.contains(gameName)) maxPlayers = 1

        // This default is used when nothing is saved. For example, a multi-player game with a
        // signed-in user starts with "selfGeneralId-localPlayer_1", and a one-player game with no
        // user starts with "localPlayer_1".
        val onlySelfIdList = if (GameType.onePlayerTypes.contains(gameName)) (if (LCUser.currentUser() == null) "localPlayer_1" else "selfGeneralId") else (if (LCUser.currentUser() == null) "localPlayer_1-localPlayer_2" else "selfGeneralId-localPlayer_1")
        val prefString = MyApp.sharedPref_gameSettings.getString("$prefKeyPrefix${gameName.codeName()}", onlySelfIdList)
        // Ids are stored joined by "-", so "selfGeneralId-localPlayer_1" splits into two ids.
        playerIds = prefString!!.split("-").toMutableList()

        // keep only the players of this device
        var checkedPlayerIds = mutableListOf<String>()
        // With no signed-in user, SelfUser ids are dropped and only local players and bots are
        // kept.
        if (LCUser.currentUser() == null) {
            for (id in playerIds) {
                if (getPlayerTypeById(id) == PlayerType.SelfLocal || getPlayerTypeById(id) == PlayerType.SelfBot) {
                    checkedPlayerIds.add(id)
                }
            }
        } else {
            for (id in playerIds) {
                if (listOf(PlayerType.SelfUser, PlayerType.SelfLocal, PlayerType.SelfBot).contains(getPlayerTypeById(id))) {
                    checkedPlayerIds.add(id)
                }
            }
        }
        playerIds = checkedPlayerIds

        // without pro account only local players 1 to 4 and no bots
        if (!AppVars.isProAccount && playerIds.isNotEmpty()) {
            checkedPlayerIds = mutableListOf()
            for (id in playerIds) {
                if (getPlayerTypeById(id) == PlayerType.SelfLocal) {
                    // For example, "localPlayer_3" gives 3 and is kept, while "localPlayer_5" is
                    // dropped.
                    val localId = id.substringAfter("localPlayer_")
                    if (localId.toInt() <= 4) checkedPlayerIds.add(id)
                } else if (getPlayerTypeById(id) != PlayerType.SelfBot) {
                    checkedPlayerIds.add(id)
                }
            }
            playerIds = checkedPlayerIds
        }
    }

    fun savePlayerIds() {
        // A list outside the limits is not written, so the previously saved list stays. For
        // example, an empty list is never saved when minPlayers is 1.
        if (playerIds.size in minPlayers..maxPlayers) {
            var playerIdPrefText = ""
            for (idIndex in playerIds.indices) {
                // Joins the ids with "-" in the format init splits. For example, [a, b, c] becomes
                // "a-b-c".
                playerIdPrefText = if (idIndex == 0) playerIds[0] else "$playerIdPrefText-${playerIds[idIndex]}"
            }
            MyApp.sharedPref_gameSettings.edit {
                putString("$prefKeyPrefix${gameName.codeName()}", playerIdPrefText)
            }
        }
    }

    /**
     * Saving here stores the selection whenever the view model is cleared.
     */
    public override fun onCleared() {
        super.onCleared()
        savePlayerIds()
    }
}

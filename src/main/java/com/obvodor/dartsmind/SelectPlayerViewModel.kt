/*
 * Holds the player selection for one game on the select-player screen and remembers it per game
 * across sessions. On construction it derives the background colour and the allowed player range
 * from the game's category. It then loads the last saved id list from shared preferences, or a
 * default, and filters that list by login state and pro status. onCleared calls saveSelectedIds,
 * which writes the current list back under the same per-game key, but only when its size fits
 * minP..maxP.
 */
package com.obvodor.dartsmind

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.leancloud.LCUser
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLColor

class SelectPlayerViewModel(game: GameName) : ViewModel() {
    var gameName: GameName = game
    var bgColor = ZLColor.redSoft
    var onScreenAvatarIds: MutableList<String> = mutableListOf() // a string list of ordered player ids who will play for this game. Will be saved when the view model is cleared.
    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData<UIFlagInfo>()
    }

    var handicapMap = mutableMapOf<String, Any?>()

    /**
     * This prefix is joined with gameName.codeName() to form one preference key per game, used
     * both by the loader in init and by saveSelectedIds.
     */
    private val defaultPlayerIdsPrefix = "defaultPlayerIdsFor"

    var minP = 1
    var maxP = 6

    init {
        // Categories are checked in order and the first match wins; a game that is in none of them
        // gets redSoft.
        bgColor = when {
            GameType.x01Types.contains(game) -> ZLColor.redSoft
            GameType.cricketTypes.contains(game) -> ZLColor.blackSoft
            GameType.practiceTypes.contains(game) -> ZLColor.yellowSoft
            GameType.partyTypes.contains(game) -> ZLColor.blackSoftWarm
            else -> ZLColor.redSoft
        }

        // Killer and Shanghai need at least two players, as does CutThroat among the cricket
        // games; every other case allows one.
        minP =
            when {
                listOf(GameName.Killer, GameName.Shanghai).contains(game) -> 2
                GameType.cricketTypes.contains(game) -> if (gameName == GameName.CutThroat) 2 else 1
                GameType.onePlayerTypes.contains(game) -> 1
                else -> 1
            }

        // Games in onePlayerTypes that are not Killer, Shanghai or a cricket type are capped at 1;
        // all others allow 6.
        maxP =
            when {
                listOf(GameName.Killer, GameName.Shanghai).contains(game) -> 6
                GameType.cricketTypes.contains(game) -> 6
                GameType.onePlayerTypes.contains(game) -> 1
                else -> 6
            }

        // default players.
        val defaultIds =
            if (GameType.onePlayerTypes.contains(game)) {
                if (LCUser.currentUser() == null) "localPlayer_1"
                else "selfGeneralId"
            } else {
                if (LCUser.currentUser() == null) "localPlayer_1-localPlayer_2"
                else "selfGeneralId-localPlayer_1"
            }

        // load the last selected players of this game, ids are joined by '-'.
        val appContext = MyApplication.appContext
        if (appContext != null) {
            val idsStr = appContext.getSharedPreferences("game_settings_file_key", Context.MODE_PRIVATE).getString(defaultPlayerIdsPrefix + gameName.codeName(), defaultIds)
            // Ids are split on '-', so "selfGeneralId-localPlayer_1" becomes [selfGeneralId,
            // localPlayer_1]; the !! relies on getString returning the non-null default when the
            // key is absent.
            val idsList = idsStr!!.split("-").toMutableList()
            onScreenAvatarIds = idsList.toMutableList()

            // keep only the players that belong to this device or the logged in account.
            val wipedLocalIds = mutableListOf<String>()
            // When logged out, only SelfLocal and SelfBot ids survive; when logged in, SelfUser
            // ids are kept as well, and every other type is dropped.
            if (LCUser.currentUser() == null) {
                for (p in onScreenAvatarIds.indices) {
                    val id = onScreenAvatarIds[p]
                    if (getPlayerTypeById(id) == PlayerType.SelfLocal || getPlayerTypeById(id) == PlayerType.SelfBot) wipedLocalIds.add(id)
                }
            } else {
                for (p in onScreenAvatarIds.indices) {
                    val id = onScreenAvatarIds[p]
                    if (listOf(PlayerType.SelfUser, PlayerType.SelfLocal, PlayerType.SelfBot).contains(getPlayerTypeById(id))) wipedLocalIds.add(id)
                }
            }
            onScreenAvatarIds = wipedLocalIds

            // delete the local players and bots which are not available if this user is not pro.
            if (!AppVars.isProAccount) {
                if (!onScreenAvatarIds.isNullOrEmpty()) {
                    val clipPlayerIds = mutableListOf<String>()
                    for (id in onScreenAvatarIds) {
                        if (getPlayerTypeById(id) == PlayerType.SelfLocal) {
                            // The player number is the text after "localPlayer_". For
                            // localPlayer_5 it is 5, which is above 4, so that player is removed
                            // for non-pro accounts.
                            val pNum = id.removePrefix("localPlayer_").toInt()
                            if (pNum <= 4) clipPlayerIds.add(id)
                        } else if (getPlayerTypeById(id) == PlayerType.SelfBot) {
                            continue // bots are hidden for free accounts.
                        } else {
                            clipPlayerIds.add(id)
                        }
                    }
                    onScreenAvatarIds = clipPlayerIds
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        saveSelectedIds()
    }

    // Save the selected players as the default players of this game.
    fun saveSelectedIds() {
        val sum = onScreenAvatarIds.size
        // With minP 2 and maxP 6, a list of one id fails this check and nothing is saved, so the
        // previously stored default stays in place.
        val hasRightPlayerNum =
            when {
                sum in minP..maxP -> true
                else -> false
            }
        if (hasRightPlayerNum) {
            var selectedIds = ""
            // This builds the same '-'-joined form that the init block splits, so [a, b] gives
            // "a-b".
            for (i in onScreenAvatarIds.indices) {
                when (i) {
                    0 -> selectedIds = onScreenAvatarIds[0]
                    else -> selectedIds += ("-" + onScreenAvatarIds[i])
                }
            }

            val appContext = MyApplication.appContext
            if (appContext != null) {
                val editor: SharedPreferences.Editor = appContext.getSharedPreferences("game_settings_file_key", Context.MODE_PRIVATE).edit()
                editor.putString(defaultPlayerIdsPrefix + gameName.codeName(), selectedIds)
                // apply writes the preference asynchronously and does not report failure.
                editor.apply()
            }
        }
    }
}

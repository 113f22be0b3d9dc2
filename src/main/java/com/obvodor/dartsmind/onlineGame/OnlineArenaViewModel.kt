/*
 * Holds the online arena screen's state, mainly the ordered list of player ids chosen for an
 * online game. On creation it rebuilds that list from comma-separated ids in the game-settings
 * preferences. When the view model is cleared it writes the list back under the same key. After a
 * successful rebuild the own player is the placeholder selfGeneralId, and the list holds at most
 * four entries.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.QueryStatus
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class OnlineArenaViewModel : ViewModel() {
    var permissionAskAmount = 0
    var isFirstShowView = true

    val queryStatus: MutableLiveData<QueryStatus> by lazy {
        MutableLiveData()
    }

    /**
     * Starts empty; init replaces it with a set holding only the IM client's own id when the user
     * can be treated as online.
     */
    var onlineIdSet = mutableSetOf<String>()
    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData()
    }

    var selectedIds = mutableListOf<String>()

    var handicapForX01Map: MutableMap<String, Int> = mutableMapOf()

    var minP = 2
    var maxP = 4

    /**
     * Without a logged-in user the rebuild raises the pop-to-home flag and leaves selectedIds
     * empty.
     */
    init {
        updateSelectedIds()

        if (imManager.canTreatSelfAsOnline) {
            onlineIdSet = mutableSetOf(imManager.imClient!!.clientId)
        }
    }

    public override fun onCleared() {
        super.onCleared()

        saveSelectedIdsToDevice()
    }

    fun saveSelectedIdsToDevice() {
        // An empty selection is not written, so the previously stored value stays.
        if (selectedIds.size in 1..4) {
            MyApp.sharedPref_gameSettings.edit {
                val s = selectedIds.stringArrayToString()
                putString("settingKey_defaultPlayersForOnlineGame", s)
            }
        }
    }

    fun updateSelectedIds() {
        val selfId = LCUser.currentUser()?.objectId
            ?: run {
                AppVars.popToHomePageFlag.value = true
                return
            }

        val pList = mutableListOf<String>()

        MyApp.appContext
        val sharedPref = MyApp.sharedPref_gameSettings
        // When nothing is stored, the own objectId is the default, and the loop turns it into
        // selfGeneralId.
        val stringFromDevice = sharedPref.getString("settingKey_defaultPlayersForOnlineGame", selfId)!!

        val idsFromDevice = stringFromDevice.split(",")
            .distinct()

        for (id in idsFromDevice) {
            // The first self entry becomes the general self id; anything else must be a known player
            if (id != selfId && id != "selfGeneralId" || pList.contains("selfGeneralId")) {
                val findPlayer = AppVars.playerInfoArray.value?.firstOrNull { it.id == id }
                if (findPlayer != null) {
                    pList.add(id)
                }
            } else {
                pList.add("selfGeneralId")
            }
        }

        // Runs at most once, putting the placeholder first.
        while (pList.none { it == "selfGeneralId" }) {
            pList.add(0, "selfGeneralId")
        }

        // Drops the earliest non-self ids: [selfGeneralId, a, b, c, d] becomes [selfGeneralId, b,
        // c, d].
        if (pList.size > 4) {
            while (pList.size > 4) {
                val removeId = pList.first { it != "selfGeneralId" }
                pList.remove(removeId)
            }
        }

        selectedIds = pList.toSet().toMutableList()
    }
}

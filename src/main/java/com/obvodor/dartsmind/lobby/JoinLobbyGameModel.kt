/*
 * Holds the join-lobby screen's state for one room, described by a redis key and value.
 * Construction parses that pair into LobbyCellData, marks this device as a receiver with the
 * online game manager, and saves the room key as residual joined-room info. If the game info lists
 * no "emptyPlayerId" slot, it also sends the creator a room-full message, retrying on failure.
 * onCleared removes the residual info 100 ms later, matching the save made in init.
 */
package com.obvodor.dartsmind.lobby

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.leancloud.im.v2.messages.LCIMTextMessage

import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager

import java.lang.ref.WeakReference

class JoinLobbyGameModel(
  redisKey: String,
  redisValue: String
) : ViewModel() {
  var currentTTL = 0.0
  var isManuallyLeave = false

  /**
   * Set in init before any other step reads it, which is why the later !! uses cannot meet a null.
   */
  var cellData: MutableLiveData<LobbyCellData?> = MutableLiveData(null)
  val uiFlagInfo: MutableLiveData<UIFlagInfo?> by lazy { MutableLiveData() }
  val shouldLeaveGame: MutableLiveData<Boolean> = MutableLiveData(false)
  init {
    this.cellData.value = LobbyCellData(redisKey = redisKey, redisValue = redisValue)
    val onlineGameData = onlineGameManager.data
    // Must run after cellData is assigned, because both arguments come from the parsed
    // LobbyCellData.
    onlineGameData.setAsReceiver(cellData.value!!.gameInfoString, cellData.value!!.roomId)
    lobbyManager.saveResidualJoinedRoomInfo(cellData.value!!.redisKey)
    // 检查房间是否有空位
    val allPlayerIds: List<String> =
      GameInfoParser.Companion.getAllPlayerIds(cellData.value!!.gameInfoString)
    val creatorId: String = GameInfoParser.Companion.getCreatorId(cellData.value!!.gameInfoString)
    // A room counts as full only when the marker string "emptyPlayerId" is absent from every
    // player slot.
    if (!allPlayerIds.contains("emptyPlayerId")) {
      //此时房间全满了，通知创建者（msgCode存放room id）
      val message = LCIMTextMessage()
      // The message text carries the redis key. The room id goes in the msgCode attribute.
      message.text = cellData.value!!.redisKey
      message.setAttrs(
        mapOf(
          "msgCode" to cellData.value!!.roomId,
          "msgCat" to DartIMCat.LobbyRoomIsFull.text,
          "appVersion" to "4.2.27"
        )
      )
      sendRoomIsFullMessage(message, listOf<String>(creatorId))
    }
  }

  /**
   * tryAmount starts at 1. Each failure retries after 2000 ms with tryAmount + 1 until a failure
   * arrives with tryAmount above 3. For example, failures at 1, 2 and 3 lead to retries 2, 3 and
   * 4, and a fourth failure stops, so at most four sends are made.
   */
  private fun sendRoomIsFullMessage(im: LCIMTextMessage, receiverIds: List<String>, tryAmount: Int = 1) {
    imManager.sendTextIM(im, receiverIds, "lobby", successFunc = {}) { _ ->
      val ref = WeakReference(this)
      ref.get()?.let {
        if (tryAmount > 3) return@let
        2000L.delay {
          // 重试
          it.sendRoomIsFullMessage(im, receiverIds, tryAmount + 1)
        }
      }
    }
  }

  override fun onCleared() {
    super.onCleared()
    // The clear runs on a 100 ms delay rather than at once.
    100L.delay {
      zlPrint("clearResidualJoinedRoomInfo after onCleared")
      lobbyManager.clearResidualJoinedRoomInfo()
    }
  }
}

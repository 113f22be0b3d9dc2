/*
 * Packs one of two deferred calls: starting auto shooting on GameLogic with two strings and a
 * number, or retrying a room-is-full message from the lobby join model. Each constructor fixes the
 * selector and the types of the stored arguments, and invoke casts them back to call the matching
 * static method.
 */
package com.obvodor.dartsmind.gameLogic;

import androidx.lifecycle.ViewModel;

import cn.leancloud.im.v2.messages.LCIMTextMessage;

import com.obvodor.dartsmind.lobby.JoinLobbyGameModel;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class GameLogicJoinThunk implements Function0 {

    public final int classId;
    /**
     * Typed as ViewModel so that either a GameLogic or a JoinLobbyGameModel can be held.
     */
    public final ViewModel model;
    /**
     * Passed unchanged as the int argument to whichever call is chosen.
     */
    public final int number;
    public final Object firstArg;
    public final Object secondArg;

    public GameLogicJoinThunk(GameLogic gameLogic, String str, int number, String secondStr) {
        this.classId = 0;
        this.model = gameLogic;
        this.firstArg = str;
        this.number = number;
        this.secondArg = secondStr;
    }

    @Override
    public final Object invoke() {
        // The casts match only because each constructor sets its own selector: 0 with strings, 1
        // with a message and a list.
        switch (this.classId) {
            case 0:
                GameLogic gameLogic = (GameLogic) this.model;
                String str = (String) this.firstArg;
                String secondStr = (String) this.secondArg;
                return GameLogic.startAutoShoot2(gameLogic, str, this.number, secondStr);
            default:
                return JoinLobbyGameModel.retrySendRoomIsFullMessage((JoinLobbyGameModel) this.model, (LCIMTextMessage) this.firstArg, (List) this.secondArg, this.number);
        }
    }

    /**
     * Selector 1: a room-is-full retry for the given message, list and number.
     */
    public GameLogicJoinThunk(JoinLobbyGameModel joinLobbyGameModel, LCIMTextMessage message, List list, int number) {
        this.classId = 1;
        this.model = joinLobbyGameModel;
        this.firstArg = message;
        this.secondArg = list;
        this.number = number;
    }
}

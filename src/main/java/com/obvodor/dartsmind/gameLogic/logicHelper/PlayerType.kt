/*
 * Enumerates player kinds and groups them into self-side, remote-side and bot lists; ConnectedUser
 * counts as self side, and the non-bot self list is the self list without SelfBot.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

enum class PlayerType {
    SelfUser,
    RemoteUser,
    ConnectedUser,
    SelfLocal,
    RemoteLocal,
    SelfBot,
    RemoteBot;

    companion object {
        val selfSidePlayerTypes = listOf(SelfUser, SelfBot, SelfLocal, ConnectedUser)
        val selfSideNunBotPlayerTypes = listOf(SelfUser, SelfLocal, ConnectedUser)
        val remoteSidePlayerTypes = listOf(RemoteUser, RemoteBot, RemoteLocal)
        val botTypes = listOf(SelfBot, RemoteBot)
    }
}

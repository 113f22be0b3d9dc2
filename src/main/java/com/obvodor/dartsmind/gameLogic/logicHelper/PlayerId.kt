/*
 * Classifies player id strings by reserved constants, prefixes, length and the current LeanCloud
 * user, and rewrites local player and bot ids into remote forms tagged with an owner.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import cn.leancloud.LCUser

class PlayerId {
    companion object {
        const val emptyPlayerId = "emptyPlayerId"
        const val addFriendsId = "addFriendsId"
        const val selfGeneralId = "selfGeneralId"

        const val localPlayerIdPrefix = "localPlayer_"
        const val dartBotIdPrefix = "dartBot_"
        const val remoteLocalPlayerIdPrefix = "remoteLocalPlayer_"
        const val remoteDartBotIdPrefix = "remoteDartBot_"

        fun isBotId(playerId: String): Boolean {
            // Both prefixes are checked, since "remoteDartBot_" does not start with "dartBot_".
            return playerId.startsWith(dartBotIdPrefix) || playerId.startsWith(remoteDartBotIdPrefix)
        }

        fun isMateUserId(playerId: String): Boolean {
            // Same rules as isUserId, but also rejects the current user's objectId. With no
            // current user that comparison never rejects. Ids of ten characters or fewer never
            // qualify.
            return playerId.isNotEmpty() && playerId != LCUser.currentUser()?.objectId && !listOf(
                emptyPlayerId, addFriendsId, selfGeneralId
            ).contains(playerId) && !playerId.startsWith(localPlayerIdPrefix) && !playerId.startsWith(
                remoteLocalPlayerIdPrefix
            ) && !playerId.startsWith(dartBotIdPrefix) && !playerId.startsWith(
                remoteDartBotIdPrefix
            ) && playerId.length > 10
        }

        fun isUserId(playerId: String): Boolean {
            // Rejects empty strings, the three reserved ids and all four prefixes, and needs more
            // than ten characters. The current user passes.
            return playerId.isNotEmpty() && !listOf(
                emptyPlayerId, addFriendsId, selfGeneralId
            ).contains(playerId) && !playerId.startsWith(localPlayerIdPrefix) && !playerId.startsWith(
                remoteLocalPlayerIdPrefix
            ) && !playerId.startsWith(dartBotIdPrefix) && !playerId.startsWith(
                remoteDartBotIdPrefix
            ) && playerId.length > 10
        }

        fun transformToRemoteLocalPlayerId(
            rawLocalId: String, ownerId: String
        ): String? {
            return if (rawLocalId.startsWith(localPlayerIdPrefix)) {
                // For example, "localPlayer_abc" with owner "u1" becomes
                // "remoteLocalPlayer_abc>u1". replace swaps every occurrence of the prefix, not
                // only the leading one.
                rawLocalId.replace(localPlayerIdPrefix, remoteLocalPlayerIdPrefix) + ">" + ownerId
            } else {
                null
            }
        }

        fun transformToRemoteBotId(rawBotId: String, ownerId: String): String? {
            // Returns null unless the id has the local bot prefix. A remote bot id is therefore
            // never rewritten again.
            return if (rawBotId.startsWith(dartBotIdPrefix)) {
                rawBotId.replace(dartBotIdPrefix, remoteDartBotIdPrefix) + ">" + ownerId
            } else {
                null
            }
        }
    }
}

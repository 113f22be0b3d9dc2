/*
 * Lists the invitation and online-play states a user can be in, with two kinds of unavailable.
 */
package com.obvodor.dartsmind.onlineGame

enum class OnlineGameStatus {
    InSendInvitation,
    InReceiveInvitation,
    InOnlineGame,
    Available,
    OtherCaseUnavailable
}
